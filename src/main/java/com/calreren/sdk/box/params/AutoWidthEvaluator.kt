/*
 * A zero-argument Float function that, on every call, computes the width of the box's parent (not
 * the box itself) with the stored context.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext

class AutoWidthEvaluator(private val box: JGOBox, private val context: JGOExpressionContext) : () -> Float {
    override fun invoke(): Float {
        return JGOBox.computeWidth(box.parent, context)
    }
}
