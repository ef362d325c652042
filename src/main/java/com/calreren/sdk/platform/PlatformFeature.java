/*
 * Lets a feature report whether it is supported.
 */
package com.calreren.sdk.platform;

public interface PlatformFeature {
    boolean isSupported();
}
