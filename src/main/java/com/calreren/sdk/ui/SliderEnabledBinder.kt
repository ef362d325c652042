/*
 * Copies the slider box's enabled flag onto the slider view.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOSliderBox

internal object SliderEnabledBinder : (SliderView, JGOSliderBox) -> Unit {
    override fun invoke(view: SliderView, linkedBox: JGOSliderBox) {
        view.setEnabled(linkedBox.isEnabled)
    }
}
