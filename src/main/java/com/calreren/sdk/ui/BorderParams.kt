/*
 * Holds per-side border widths and optional per-side colors, compared and hashed by value across
 * all eight fields.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.util.Color2

class BorderParams(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val leftColor: Color2?,
    val topColor: Color2?,
    val rightColor: Color2?,
    val bottomColor: Color2?,
) {
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        // A missing side color hashes as 0, so a null color and a color whose hash is 0 collide.
        // equals below still tells them apart.
        result = 31 * result + (leftColor?.hashCode() ?: 0)
        result = 31 * result + (topColor?.hashCode() ?: 0)
        result = 31 * result + (rightColor?.hashCode() ?: 0)
        result = 31 * result + (bottomColor?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BorderParams) return false

        // Widths go through compareTo, so NaN widths count as equal and 0.0 and -0.0 do not,
        // matching how Float.hashCode treats them.
        if (left.compareTo(other.left) != 0) return false
        if (top.compareTo(other.top) != 0) return false
        if (right.compareTo(other.right) != 0) return false
        if (bottom.compareTo(other.bottom) != 0) return false
        if (leftColor != other.leftColor) return false
        if (topColor != other.topColor) return false
        if (rightColor != other.rightColor) return false
        if (bottomColor != other.bottomColor) return false

        return true
    }

    override fun toString(): String {
        return "JGOBorderParams(" +
            "left=$left, " +
            "top=$top, " +
            "right=$right, " +
            "bottom=$bottom, " +
            "leftColor=$leftColor, " +
            "topColor=$topColor, " +
            "rightColor=$rightColor, " +
            "bottomColor=$bottomColor" +
            ")"
    }

    /**
     * The companion has no members here; it gives BorderParams.Companion as a target for extension
     * functions.
     */
    companion object
}
