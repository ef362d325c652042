/*
 * Turns the slider's current value into a fraction of its range for the view.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOSliderBox
import com.calreren.sdk.util.toFloatOrNull

internal object SliderProgressBinder : (SliderView, JGOSliderBox) -> Unit {
    override fun invoke(view: SliderView, linkedBox: JGOSliderBox) {
        val minValue = linkedBox.minValue.value.toFloat()
        val maxValue = linkedBox.maxValue.value.toFloat()
        val currentValue =
            linkedBox.currentValue.value.toFloatOrNull() ?: minValue
        // Ordering the bounds lets a reversed range work: min 10, max 0 and current 5 give 0.5.
        val lower = minOf(minValue, maxValue)
        val upper = maxOf(minValue, maxValue)
        // An empty range yields 0 instead of dividing by zero.
        val fraction = if (lower == upper) {
            0f
        } else {
            (currentValue - lower) / (upper - lower)
        }
        view.setValue(fraction)
    }
}
