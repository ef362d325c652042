/*
 * Mutable holder for one integer count, which starts at zero.
 */
package com.calreren.yoga.internal;

public final class CacheCounter {
    public int count;
}
