/*
 * Box edges LEFT through ALL, numbered 0 to 8 in declaration order; intValue() returns that
 * number, and the nested Companion class declares nothing.
 */
package com.calreren.yoga.enums;

public enum YogaEdge {

    LEFT(0),

    TOP(1),

    RIGHT(2),

    BOTTOM(3),

    START(4),

    END(5),

    HORIZONTAL(6),

    VERTICAL(7),

    ALL(8),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaEdge(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {
    }

}
