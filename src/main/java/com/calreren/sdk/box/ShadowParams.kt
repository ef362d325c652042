/*
 * Holds a shadow's x and y offset, radius and color as an immutable value, with a zero-offset
 * black default.
 */
package com.calreren.sdk.box

import com.calreren.sdk.util.Color2

public data class ShadowParams(
    val x: Float,
    val y: Float,
    val radius: Float,
    val color: Color2
) {
    override fun toString(): String = "JGOShadowParams(x=$x, y=$y, radius=$radius, color=$color)"

    public companion object {
        public val DEFAULT: ShadowParams = ShadowParams(0f, 0f, 0f, Color2.BLACK)
    }
}
