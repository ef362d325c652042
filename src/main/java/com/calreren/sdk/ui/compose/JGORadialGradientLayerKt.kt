/*
 * Fills a CameraContainer's box with a radial gradient built from its preview parameters. Nothing
 * is drawn when the view is hidden or the parameters are null.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import com.calreren.sdk.ui.CameraContainer
import com.calreren.sdk.ui.RadialGradientParameters

@Composable
@Suppress("FunctionName")
fun renderRadialGradientLayer(viewModel: CameraContainer) {
    with(viewModel) {
        val viewState = rememberViewState()
        if (viewState.isVisible) {
            val params = viewState.previewState.value
            // When the parameters are null, no Box is emitted at all.
            if (params != null) {
                val context = LocalDensity.current
                // The start color sits at the center and the end color at the radius edge.
                Box(
                    modifier = viewState.commonModifier().background(
                        brush = Brush.radialGradient(
                            0.0f to params.startColor.toColorLong(),
                            1.0f to params.endColor.toColorLong(),
                            center = params.start.let {
                                // Start point and radius are treated as dp and scaled by density.
                                // For example, start (10, 20) at density 2.0 centers the gradient
                                // at (20, 40) px, and a radius of 50 becomes 100 px.
                                Offset(it.x * context.density, it.y * context.density)
                            },
                            radius = params.radius * context.density,
                        )
                    )
                )
            }
        }
    }
}
