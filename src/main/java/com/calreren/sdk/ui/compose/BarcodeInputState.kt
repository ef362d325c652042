/*
 * Exposes the barcode format, text and colour as Compose mutable state, so composables that read
 * them recompose when the BarcodeView setters change them. The defaults are QR, empty text and
 * white. The text may be null.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOBarcodeFormat
import com.calreren.sdk.ui.BarcodeContainer
import com.calreren.sdk.ui.BarcodeView
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

/**
 * Holds the [BarcodeContainer]'s mutable values
 */
class BarcodeInputState(viewModel: BarcodeContainer) :
    BaseComposeState<BarcodeContainer>(viewModel),
    BarcodeView {

    val format = mutableStateOf(JGOBarcodeFormat.QR)
    val text = mutableStateOf<String?>("")
    val color = mutableStateOf(DefaultColors.WHITE)

    override fun setBarcodeColor(color: Color2) {
        this.color.value = color
    }

    override fun setBarcode(format: JGOBarcodeFormat, text: String?) {
        this.format.value = format
        this.text.value = text
    }
}
