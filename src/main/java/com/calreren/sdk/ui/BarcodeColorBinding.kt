/*
 * Pushes the box's color attribute onto the barcode view, falling back to default black when
 * parseOrNull yields no color.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.BarcodeBox
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

object BarcodeColorBinding : Function2<BarcodeView, BarcodeBox, Unit> {
    override operator fun invoke(target: BarcodeView, linkedBox: BarcodeBox) {
        val color = Color2.parseOrNull(linkedBox.colorAttribute.value) ?: DefaultColors.BLACK
        target.setBarcodeColor(color)
    }
}
