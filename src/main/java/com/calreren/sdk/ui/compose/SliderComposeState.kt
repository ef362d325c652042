/*
 * Holds a SliderContainer's value, enabled flag and style as Compose state, starting at 0, enabled
 * and with no style.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOSliderBox
import com.calreren.sdk.ui.SliderContainer
import com.calreren.sdk.ui.SliderView

class SliderComposeState(viewModel: SliderContainer) : BaseComposeState<SliderContainer>(viewModel), SliderView {

    val valueChangeState = mutableStateOf<JGOSliderBox.Style?>(null)
    val enabledState = mutableStateOf(true)
    val sliderValue = mutableStateOf(0F)

    override fun setValue(value: Float) {
        sliderValue.value = value
    }

    override fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }

    /**
     * Stores the style object passed in, null clearing it; no listener is registered here.
     */
    override fun setOnValueChange(style: JGOSliderBox.Style?) {
        valueChangeState.value = style
    }
}
