package com.calreren.sdk.util;

/**
 * Constants are declared from least to most serious, so ordinal order follows severity.
 */
public enum JGOLogLevel {

    /**
     * More detailed logs about internal operation.
     */
    VERBOSE,

    /**
     * Debug logs which are useful during development.
     */
    DEBUG,

    /**
     * General log items.
     */
    INFO,

    /**
     * More serious than standard info.
     */
    WARN,

    /**
     * The most serious level.
     */
    ERROR,
}
