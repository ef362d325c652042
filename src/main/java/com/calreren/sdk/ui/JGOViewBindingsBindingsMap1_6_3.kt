package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.ShadowParams
import com.calreren.sdk.util.Color2

/**
 * Bound to the shadow x and y offsets, radius and color; rebuilds the whole shadow from them.
 */
internal object JGOViewBindingsBindingsMap1_6_3 : Function2<TextBoxHandle, JGOTextBox, Unit> {
    override fun invoke(bind: TextBoxHandle, linkedBox: JGOTextBox) {
        // The x, y and radius attributes must each hold a Number, or the cast throws.
        val x = (linkedBox.shadowX.value as Number).toFloat()
        val y = (linkedBox.shadowY.value as Number).toFloat()
        val radius = (linkedBox.shadowRadius.value as Number).toFloat()
        // A shadow color that does not parse falls back to black.
        val color = Color2.parseOrNull(linkedBox.shadowColor.value) ?: Color2.BLACK
        bind.setStyle(ShadowParams(x, y, radius, color))
    }
}
