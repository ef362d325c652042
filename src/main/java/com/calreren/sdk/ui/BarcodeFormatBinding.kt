/*
 * Applies the box's barcode format and data to the view in a single call.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.BarcodeBox
import com.calreren.sdk.box.JGOBarcodeFormat

object BarcodeFormatBinding : Function2<BarcodeView, BarcodeBox, Unit> {
    override operator fun invoke(target: BarcodeView, linkedBox: BarcodeBox) {
        val formatStr = linkedBox.formatAttribute.value
        // The format name is matched case-insensitively against each jsonValue, so "qr" matches
        // QR; an unmatched name falls back to QR, and null data is sent as an empty string.
        val format = JGOBarcodeFormat.values().firstOrNull {
            it.jsonValue.equals(formatStr, ignoreCase = true)
        } ?: JGOBarcodeFormat.QR

        val value = linkedBox.dataAttribute.value
        target.setBarcode(format, value ?: "")
    }
}
