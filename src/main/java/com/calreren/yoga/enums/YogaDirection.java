/*
 * Layout direction choices, each with a fixed integer code from intValue: INHERIT 0, LTR 1, RTL 2.
 */
package com.calreren.yoga.enums;

public enum YogaDirection {

    INHERIT(0),

    LTR(1),

    RTL(2),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaDirection(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
