package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Computed content width of the box plus its left and right insets.
 */
internal class FitContentEval(
    private val box: JGOBox,
    private val context: JGOExpressionContext
) : () -> Float {
    override fun invoke(): Float {
        // The content extent comes from computeWidth and is then padded with the horizontal insets,
        // for example 100 + 8 left + 8 right = 116.
        val lex = JGOBox.computeWidth(box, context)
        return (box.insetAttributes.paddingLeft.evaluate(context).toFloat() + lex) +
                box.insetAttributes.paddingRight.evaluate(context).toFloat()
    }
}
