package com.calreren.sdk.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import com.calreren.sdk.ui.ModelContainer

/**
 * Fills its box with a two-color linear gradient. Nothing is emitted while the view is hidden or
 * has no gradient params.
 */
@Composable
public fun JGOGradientLayer(
    viewModel: ModelContainer,
) {
    val viewState = viewModel.rememberViewState { ViewModelStateHolder(it) }
    if (viewState.isVisible) {
        // Stops at 0 and 1 run the gradient from start color at the start point to end color at
        // the end point. The points are converted to float pixel offsets within the box.
        viewState.modelState.value?.let { gradientParams ->
            Box(modifier = viewState.commonModifier(false)
                                .background(
                                    brush = Brush.linearGradient(
                                        colorStops = *arrayOf(
                                            0.0f to gradientParams.startColor.toColorLong(),
                                            1.0f to gradientParams.endColor.toColorLong()
                                        ),
                                        start = gradientParams.gradientAngle.start.let { (x, y) ->
                                            Offset(
                                                                                        x = x.toFloat(),
                                                                                        y = y.toFloat()
                                                                                    )
                                        },
                                        end = gradientParams.gradientAngle.end.let { (x, y) ->
                                            Offset(
                                                                                        x = x.toFloat(),
                                                                                        y = y.toFloat()
                                                                                    )
                                        }
                                    ),
                                    alpha = 1f
                                ))
        }
    }
}
