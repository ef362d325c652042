package com.calreren.sdk.infra;

/**
 * Declares one callback, isEnabled, that takes no arguments and returns nothing.
 */
public interface Enableable {
    void isEnabled();
}
