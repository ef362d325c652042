/*
 * Four-sided inset values, built from a box's padding attributes or read one attribute at a time,
 * and compared by value.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.PositionValue

class Edges(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    companion object {
        fun fromBox(box: JGOBox): Edges {
            with(box.insetAttributes) {
                return Edges(
                    left = paddingLeft.value.toFloat(),
                    top = paddingTop.value.toFloat(),
                    right = paddingRight.value.toFloat(),
                    bottom = paddingBottom.value.toFloat()
                )
            }
        }

        // Positional keyword values count as zero.
        fun floatOrZero(attr: JGONodeAttribute<*, *>): Float = when (attr.evaluator?.type) {
            // A null evaluator makes the subject null and lands in else, where the value must be a
            // Number. A null or non-numeric value makes that cast throw.
            PositionValue.TopValue,
            PositionValue.LeftValue,
            PositionValue.CenterValue,
            PositionValue.MiddleValue,
            PositionValue.RightValue,
            PositionValue.BottomValue -> 0f
            else -> (attr.value as Number).toFloat()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Edges) return false

        // compareTo keeps equality in step with Float.hashCode: NaN equals NaN, while 0.0 and -0.0
        // differ.
        if (left.compareTo(other.left) != 0) return false
        if (top.compareTo(other.top) != 0) return false
        if (right.compareTo(other.right) != 0) return false
        if (bottom.compareTo(other.bottom) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are mixed with 31 in a fixed order, so swapping the left and right values
        // generally changes the hash.
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    override fun toString(): String {
        return "JGOEdges(left=$left, top=$top, right=$right, bottom=$bottom)"
    }
}
