/*
 * Draws a box filled with a two-color linear gradient described by the view model's state. Nothing
 * is drawn while the state is hidden or has no gradient parameters. The start color sits at stop 0
 * and the end color at stop 1. The gradient's direction comes from two private extensions that map
 * each angle value to a start point and an end point.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import com.calreren.sdk.box.JGOGradientBox
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import com.calreren.sdk.ui.ModelContainer

@Composable
public fun JGOGradientLayer(
    viewModel: ModelContainer,
) {
    val viewState = viewModel.rememberViewState { ViewModelStateHolder(it) }
    // When the state is not visible, the composable emits nothing at all.
    if (viewState.isVisible) {
        // A null model state also leaves the composable empty, so the Box is composed only once
        // parameters exist.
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

// Gradient end points as (x, y). Float.POSITIVE_INFINITY stands for the box's far edge, which
// Brush.linearGradient resolves to the drawn width or height. Each angle names the way the
// gradient runs: DOWN goes from the top edge to the bottom one, LTR/RTL from one corner to the
// opposite corner, LEFT from the right edge to the left one.
private const val FAR = Float.POSITIVE_INFINITY

/**
 * This gives the start point for each angle. The when has no else branch, so every angle value
 * must be listed here and in end.
 */
private val JGOGradientBox.Angle.start: Pair<Float, Float>
    get() = when (this) {
        JGOGradientBox.Angle.GRADIENT_ANGLE_DOWN -> 0f to 0f
        // UP reverses DOWN: it begins on the bottom edge at (0, FAR) and ends on the top edge.
        JGOGradientBox.Angle.GRADIENT_ANGLE_UP -> 0f to FAR
        JGOGradientBox.Angle.GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT -> 0f to 0f
        JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT -> 0f to FAR
        JGOGradientBox.Angle.GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT -> FAR to 0f
        JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT -> FAR to FAR
        JGOGradientBox.Angle.GRADIENT_ANGLE_LEFT -> FAR to 0f
        // RIGHT runs from the left edge to the right one. Both of its points have y = 0, so the
        // gradient is horizontal and every row gets the same colors.
        JGOGradientBox.Angle.GRADIENT_ANGLE_RIGHT -> 0f to 0f
    }

/**
 * Swapping an angle's start and end reverses its colors. This is how UP, LEFT and the reversed
 * diagonals relate to DOWN, RIGHT and their diagonal partners.
 */
private val JGOGradientBox.Angle.end: Pair<Float, Float>
    get() = when (this) {
        JGOGradientBox.Angle.GRADIENT_ANGLE_DOWN -> 0f to FAR
        JGOGradientBox.Angle.GRADIENT_ANGLE_UP -> 0f to 0f
        JGOGradientBox.Angle.GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT -> FAR to FAR
        JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT -> FAR to 0f
        JGOGradientBox.Angle.GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT -> 0f to FAR
        JGOGradientBox.Angle.GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT -> 0f to 0f
        JGOGradientBox.Angle.GRADIENT_ANGLE_LEFT -> 0f to 0f
        JGOGradientBox.Angle.GRADIENT_ANGLE_RIGHT -> FAR to 0f
    }
