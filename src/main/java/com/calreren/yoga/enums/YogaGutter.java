/*
 * Gutter choices, each with a fixed integer code from intValue: COLUMN 0, ROW 1, ALL 2.
 */
package com.calreren.yoga.enums;

public enum YogaGutter {

    COLUMN(0),

    ROW(1),

    ALL(2),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaGutter(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
