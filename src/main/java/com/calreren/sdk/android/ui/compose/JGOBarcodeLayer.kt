/*
 * Draws a barcode as a Compose layer by hosting a BarcodeImageView through AndroidView while the
 * view state is visible. Each update pushes the format and text into the view, regenerates the
 * barcode, then applies the current color.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.viewinterop.AndroidView
import com.calreren.sdk.android.ui.view.BarcodeImageView
import com.calreren.sdk.box.JGOBarcodeFormat
import com.calreren.sdk.ui.BarcodeContainer
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.rememberBarcodeViewState

@Composable
internal fun JGOBarcodeLayer(viewModel: BarcodeContainer) {
    val viewState = rememberBarcodeViewState(viewModel)
    if (viewState.isVisible) {
        val modifier = viewState.commonModifier()
        val update = remember(viewState) {
            { view: BarcodeImageView ->
                val format: JGOBarcodeFormat = viewState.format.value
                // A null text still updates the view, as an empty string.
                val text: String = viewState.text.value ?: ""
                view.barcodeFormat = format
                view.barcodeText = text
                view.updateBarcode()
                view.setColor(viewState.color.value)
            }
        }
        AndroidView(
            factory = { BarcodeImageView(it) },
            update = update,
            modifier = modifier
        )
    }
}
