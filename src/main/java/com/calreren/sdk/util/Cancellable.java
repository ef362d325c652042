package com.calreren.sdk.util;

/**
 * A unit of work that can be cancelled.
 */
public interface Cancellable {
    void cancel();
}
