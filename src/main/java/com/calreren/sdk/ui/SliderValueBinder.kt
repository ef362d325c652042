/*
 * Builds the slider's visual style from the box's size, color, step and orientation attributes,
 * and hands it to the view in one setOnValueChange call.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOSliderBox
import com.calreren.sdk.util.Color2 as Color
import com.calreren.sdk.util.DefaultColors

internal object SliderValueBinder : (SliderView, JGOSliderBox) -> Unit {
    override fun invoke(view: SliderView, linkedBox: JGOSliderBox) {
        val thumbRadius = linkedBox.thumbRadius.value.toFloat()
        val trackHeight = linkedBox.trackHeight.value.toFloat()

        // Any color that fails to parse falls back to white.
        val thumbColor = Color.parseOrNull(linkedBox.thumbColor.value) ?: DefaultColors.WHITE
        val minTrackColor = Color.parseOrNull(linkedBox.minTrackColor.value) ?: DefaultColors.WHITE
        val maxTrackColor = Color.parseOrNull(linkedBox.maxTrackColor.value) ?: DefaultColors.WHITE

        // Zero or negative step counts are passed on as 0.
        val type = linkedBox.steps.value.takeIf { it > 0 } ?: 0
        // Orientation is vertical only when the attribute equals "vertical", ignoring case; any
        // other value gives horizontal.
        val style = JGOSliderBox.Style(
            thumbRadius,
            trackHeight,
            thumbColor,
            minTrackColor,
            maxTrackColor,
            type,
            if (linkedBox.orientation.value.equals("vertical", ignoreCase = true))
                JGOSliderBox.Orientation.VERTICAL else JGOSliderBox.Orientation.HORIZONTAL,
        )
        view.setOnValueChange(style)
    }
}
