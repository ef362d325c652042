/*
 * Resolves the foreground colour of the box's common style through resolveFgColorOrDefault, using
 * JGOExpressionContext.EMPTY, and passes it to setTextColor.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOAbstractFormTextBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal val TextFieldTextColorBinding: Applier<FormTextBindTarget, JGOAbstractFormTextBox> =
    { linkedBox ->
        val textColor = linkedBox.commonStyle.resolveFgColorOrDefault(JGOExpressionContext.EMPTY)
        setTextColor(textColor)
    }
