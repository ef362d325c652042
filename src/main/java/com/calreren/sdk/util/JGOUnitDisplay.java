package com.calreren.sdk.util;

/**
 * Format to display a unit.
 */
public enum JGOUnitDisplay {

    /**
     * Display the full unit.
     */
    LONG,

    /**
     * Display the abbreviated unit.
     */
    SHORT,

    /**
     * Display the narrowest form of the unit.
     */
    NARROW,
    ;

    /**
     * Empty companion holder; the constants above run from fullest to narrowest form.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
