/*
 * Alignment values, each carrying a fixed integer from 0 (AUTO) to 7 (SPACE_AROUND) that
 * intValue() returns and that here equals the constant's declaration position; the nested
 * Companion class declares nothing.
 */
package com.calreren.yoga.enums;

public enum YogaAlign {

    AUTO(0),

    FLEX_START(1),

    CENTER(2),

    FLEX_END(3),

    STRETCH(4),

    BASELINE(5),

    SPACE_BETWEEN(6),

    SPACE_AROUND(7),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaAlign(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
