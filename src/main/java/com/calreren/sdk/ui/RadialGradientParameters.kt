/*
 * Value object for a radial gradient: two colors, a start offset and a radius, equal only when all
 * four match.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.DpOffset
import com.calreren.sdk.util.Color2

class RadialGradientParameters(
    val startColor: Color2,
    val endColor: Color2,
    val start: DpOffset,
    val radius: Float,
) {
    override fun toString(): String {
        return "JGORadialGradientParameters(startColor=$startColor, endColor=$endColor, start=$start, radius=$radius)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadialGradientParameters) return false

        if (startColor != other.startColor) return false
        if (endColor != other.endColor) return false
        if (start != other.start) return false

        // Radius uses compareTo, so NaN radii are equal and 0.0 differs from -0.0, consistent with
        // radius.hashCode below.
        return radius.compareTo(other.radius) == 0
    }

    override fun hashCode(): Int {
        var result = startColor.hashCode()
        result = 31 * result + endColor.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + radius.hashCode()
        return result
    }
}
