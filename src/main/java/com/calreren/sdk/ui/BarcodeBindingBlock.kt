/*
 * Registers the barcode view's attribute bindings. A change to format or data re-runs one binder,
 * and a change to box color re-runs another; each binder receives the barcode view and its box.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.ui.BarcodeFormatBinding as BarcodeFormatBinder
import com.calreren.sdk.ui.BarcodeColorBinding as BarcodeColorBinder
import com.calreren.sdk.box.BarcodeBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal object BarcodeBindingBlock: (JGOViewBindings.BindingScope<BarcodeBox, BarcodeView>) -> Unit {
    override fun invoke(scope: JGOViewBindings.BindingScope<BarcodeBox, BarcodeView>) {
        // Either of these two keys changing re-runs the same format binder.
        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.BARCODEBOX_FORMAT,JGONodeAttributeKey.BARCODEBOX_DATA),
            block = BarcodeFormatBinder
        )

        scope.bind(
            attrKeys = arrayOf(JGONodeAttributeKey.BOX_COLOR),
            block = BarcodeColorBinder
        )
    }
}
