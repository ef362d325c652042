/*
 * Justify values FLEX_START through SPACE_EVENLY, numbered 0 to 5 in declaration order and
 * returned by intValue(); the nested Companion class declares nothing.
 */
package com.calreren.yoga.enums;

public enum YogaJustify {

    FLEX_START(0),

    CENTER(1),

    FLEX_END(2),

    SPACE_BETWEEN(3),

    SPACE_AROUND(4),

    SPACE_EVENLY(5),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaJustify(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
