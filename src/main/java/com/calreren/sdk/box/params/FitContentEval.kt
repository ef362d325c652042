package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Computed content size of the box plus its top and bottom insets.
 */
internal class FitContentEval(
    private val box: JGOBox,
    private val context: JGOExpressionContext
) : () -> Float {
    override fun invoke(): Float {
        // The content extent comes from computeWidth and is then padded with the vertical insets,
        // for example 100 + 8 top + 8 bottom = 116.
        val lex = JGOBox.computeWidth(box, context)
        return (box.insetAttributes.paddingTop.evaluate(context).toFloat() + lex) +
                box.insetAttributes.paddingBottom.evaluate(context).toFloat()
    }
}
