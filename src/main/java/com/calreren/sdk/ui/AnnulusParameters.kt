/*
 * Snapshots an annulus box's angles, thickness, radius, cap rounding and color as plain floats,
 * booleans and a Color2, so two snapshots can be compared by value. Every field is read once, in
 * the constructor. equals and hashCode cover the same seven fields, so equal snapshots always hash
 * alike.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

class AnnulusParameters(
    annulusBox: AnnulusBox,
) {
    val startAngle: Float = annulusBox.startAngle.value.toFloat()
    val arc: Float = annulusBox.arc.value.toFloat()
    val thickness: Float = annulusBox.thickness.value.toFloat()
    val roundingStartCap: Boolean = annulusBox.startCapRounding.value
    val roundingEndCap: Boolean = annulusBox.endCapRounding.value
    val radius: Float = annulusBox.radius.value.toFloat()
    /**
     * When parseOrNull yields null for the box's color value, the annulus falls back to black
     * instead of failing.
     */
    val color: Color2 = Color2.parseOrNull(
        annulusBox.color.value
    ) ?: DefaultColors.BLACK

    override fun hashCode(): Int {
        var result = startAngle.hashCode()
        result = 31 * result + arc.hashCode()
        result = 31 * result + thickness.hashCode()
        // Booleans hash as 1 or 0, so toggling either cap's rounding changes the result.
        result = 31 * result + (if (roundingStartCap) 1 else 0)
        result = 31 * result + (if (roundingEndCap) 1 else 0)
        result = 31 * result + radius.hashCode()
        result = 31 * result + color.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnnulusParameters) return false

        // The floats go through compareTo rather than ==, so NaN matches NaN and 0.0 differs from
        // -0.0. This agrees with how the Float.hashCode calls above treat those values.
        if (startAngle.compareTo(other.startAngle) != 0) return false
        if (arc.compareTo(other.arc) != 0) return false
        if (thickness.compareTo(other.thickness) != 0) return false
        if (roundingStartCap != other.roundingStartCap) return false
        if (roundingEndCap != other.roundingEndCap) return false
        if (radius.compareTo(other.radius) != 0) return false
        if (color != other.color) return false

        return true
    }

    override fun toString(): String {
        return "JGOAnnulusParameters(" +
            "mStartAngle=$startAngle, " +
            "mArc=$arc, " +
            "thickness=$thickness, " +
            "roundingStartCap=$roundingStartCap, " +
            "roundingEndCap=$roundingEndCap, " +
            "radius=$radius, " +
            "color=$color" +
            ")"
    }
}
