/*
 * Renders a Material slider for a SliderContainer, but only while its state is visible and a style
 * is present. Each drag writes the new value to the local sliderValue state, which feeds the next
 * recomposition, and also passes it to the container through setProgressValue. The style sets the
 * orientation, value range, step count and the three colours.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity

import com.calreren.sdk.box.JGOSliderBox.Orientation
import com.calreren.sdk.ui.SliderContainer

@Composable
internal fun JGOSliderLayer(viewModel: SliderContainer) {
    val sliderState = rememberViewState(viewModel)

    if (sliderState.isVisible) {
        val style = sliderState.valueChangeState.value
        // With no style yet, nothing is drawn, even though the slider is visible.
        if (style != null) {
            BoxWithConstraints(
                modifier = sliderState.commonModifier(),
            ) {
                // The value is read from local state, so the thumb follows the latest drag without
                // a round trip through the container.
                val value = sliderState.sliderValue.value
                Slider(
                    value = value,
                    onValueChange = {
                        sliderState.sliderValue.value = it
                        viewModel.setProgressValue(it)
                    },
                    modifier = when (style.orientation) {
                        Orientation.HORIZONTAL -> Modifier
                        // lay the slider out with swapped bounds, then turn it upright
                        Orientation.VERTICAL -> with(LocalDensity.current) {
                            // requiredWidth and requiredHeight ignore the box's constraints, so
                            // the swapped sizes apply. For a box 40px wide and 300px tall, the
                            // slider is measured 300 wide and 40 high, centred, and then rotated
                            // counterclockwise so that it spans the box's height.
                            Modifier.requiredWidth(constraints.maxHeight.toDp())
                                .requiredHeight(constraints.maxWidth.toDp())
                                .graphicsLayer(rotationZ = -90f)
                                .align(Alignment.Center)
                        }
                    },
                    enabled = sliderState.enabledState.value,
                    valueRange = style.minValue..style.maxValue,
                    steps = style.steps,
                    colors = SliderDefaults.colors(
                        thumbColor = style.thumbColor.toColorLong(),
                        activeTrackColor = style.minTrackColor.toColorLong(),
                        inactiveTrackColor = style.maxTrackColor.toColorLong(),
                    ),
                )
            }
        }
    }
}
