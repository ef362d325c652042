/*
 * Builds the box's text parameters with JGOExpressionContext.EMPTY and hands them to the text
 * handle through setOnTextChange.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal object JGOViewBindingsBindingsMap1_6_2 : Function2<TextBoxHandle, JGOTextBox, Unit> {
    override fun invoke(bind: TextBoxHandle, linkedBox: JGOTextBox) {
        bind.setOnTextChange(linkedBox.getTextParams(JGOExpressionContext.EMPTY))
    }
}
