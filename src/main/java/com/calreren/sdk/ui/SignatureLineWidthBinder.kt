/*
 * Converts the box's minimum and maximum line widths to floats and passes them to setZoom in that
 * order.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SignatureBox

internal object SignatureLineWidthBinder : (SelectableView, SignatureBox) -> Unit {
    override fun invoke(view: SelectableView, linkedBox: SignatureBox) {
        view.setZoom(
            linkedBox.minLineWidth.value.toFloat(),
            linkedBox.maxLineWidth.value.toFloat(),
        )
    }
}
