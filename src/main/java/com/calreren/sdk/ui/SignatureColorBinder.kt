/*
 * Resolves the signature box's foreground color against an empty expression context and hands it
 * to the selectable view through setOnSelect.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SignatureBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal object SignatureColorBinder: (SelectableView, SignatureBox) -> Unit {
    override fun invoke(selectableView: SelectableView, linkedBox: SignatureBox) {
        val context = JGOExpressionContext.EMPTY
        selectableView.setOnSelect(linkedBox.commonStyle.resolveFgColorOrDefault(context))
    }
}
