package com.calreren.sdk.util;

/**
 * Guards access to a value with explicit lock and unlock calls.
 */
public interface Lockable {
    /**
     * Each lock call is meant to be paired with one unlock once access ends.
     */
    void lock();
    void unlock();
}
