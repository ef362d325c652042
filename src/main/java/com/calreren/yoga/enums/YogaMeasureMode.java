/*
 * Measure modes, each with a fixed integer code, plus a companion lookup that maps a code back to
 * its constant.
 */
package com.calreren.yoga.enums;

import com.calreren.sdk.util.StringUtils;

public enum YogaMeasureMode {

    UNDEFINED(0),

    EXACTLY(1),

    AT_MOST(2),
    ;

    public static final Companion Companion = new Companion();

    private final int mIntValue;

    YogaMeasureMode(int i) {
        this.mIntValue = i;
    }

    public final int intValue() {
        return mIntValue;
    }

    public static final class Companion {

        /**
         * Reverses intValue for codes 0 to 2; any other code, for example 5, throws
         * IllegalArgumentException with that code in the message.
         */
        public static YogaMeasureMode fromInt(int value) {
            switch (value) {
                case 0:
                    return UNDEFINED;
                case 1:
                    return EXACTLY;
                case 2:
                    return AT_MOST;
            }
            throw new IllegalArgumentException(StringUtils.concat("Unknown enum value: ", value));
        }
    }

}
