/*
 * Registers the signature view's bindings. A change to the foreground color re-runs one binder,
 * and a change to either line-width limit re-runs another.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SignatureBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal object SignatureBindingBlock : (JGOViewBindings.BindingScope<SignatureBox, SelectableView>) -> Unit {
    override fun invoke(scope: JGOViewBindings.BindingScope<SignatureBox, SelectableView>) {
        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.BOX_FG_COLOR),
            block = SignatureColorBinder
        )
        // Both widths are bound together because the binder passes the pair to the view in a
        // single call.
        scope.bind(
            attrKeys = arrayOf(
                JGONodeAttributeKey.SIGNATURE_MIN_LINE_WIDTH,
                JGONodeAttributeKey.SIGNATURE_MAX_LINE_WIDTH
            ),
            block = SignatureLineWidthBinder
        )
    }
}
