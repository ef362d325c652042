package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOAbstractFormTextBox
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Resolves the common style with an empty expression context before applying it.
 */
internal val TextFieldBackgroundBinding: Applier<FormTextBindTarget, JGOAbstractFormTextBox> =
    { linkedBox ->
        val backgroundColor = linkedBox.commonStyle.resolveFgColorOrDefault(JGOExpressionContext.EMPTY)
        setBackgroundColor(backgroundColor)
    }
