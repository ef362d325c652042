/*
 * Reduces a position parameter to start, middle or end alignment.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.params.PositionValue

enum class JGOLayoutGravity {
    START,
    MIDDLE,
    END,
    ;

    companion object {
        /**
         * Left and Top both give START, and null or any other value also falls back to START.
         */
        fun fromParams(value: PositionValue?): JGOLayoutGravity = when (value) {
            PositionValue.LeftValue, PositionValue.TopValue -> START
            PositionValue.RightValue, PositionValue.BottomValue -> END
            PositionValue.MiddleValue, PositionValue.CenterValue -> MIDDLE
            else -> START
        }
    }
}
