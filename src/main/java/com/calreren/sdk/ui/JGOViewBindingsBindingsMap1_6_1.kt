/*
 * Resolves the box's foreground color from its common style against JGOExpressionContext.EMPTY and
 * applies it as the text handle's color.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal object JGOViewBindingsBindingsMap1_6_1 : Function2<TextBoxHandle, JGOTextBox, Unit> {
    override fun invoke(bind: TextBoxHandle, linkedBox: JGOTextBox) {
        val context = JGOExpressionContext.EMPTY
        val evaluatedValue = linkedBox.commonStyle.resolveFgColorOrDefault(context)
        bind.setTextColor(evaluatedValue)
    }
}
