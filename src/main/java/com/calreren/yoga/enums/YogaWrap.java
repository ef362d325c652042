/*
 * Wrap choices, each with a fixed integer code from intValue: NO_WRAP 0, WRAP 1, WRAP_REVERSE 2.
 */
package com.calreren.yoga.enums;

public enum YogaWrap {

    NO_WRAP(0),

    WRAP(1),

    WRAP_REVERSE(2),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaWrap(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
