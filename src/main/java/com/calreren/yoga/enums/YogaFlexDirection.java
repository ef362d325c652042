/*
 * Flex direction choices, each with a fixed integer code from intValue: COLUMN 0, COLUMN_REVERSE
 * 1, ROW 2, ROW_REVERSE 3.
 */
package com.calreren.yoga.enums;

public enum YogaFlexDirection {

    COLUMN(0),

    COLUMN_REVERSE(1),

    ROW(2),

    ROW_REVERSE(3),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaFlexDirection(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
