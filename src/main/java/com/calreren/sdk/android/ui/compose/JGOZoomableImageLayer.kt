/*
 * Wraps the box's background image in a Zoomable driven by a ZoomableState. Each recomposition
 * reads that state's scale and translation, and an effect passes any new triple to the view model.
 * Nothing is drawn while the box is hidden.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.calreren.sdk.box.BoxContent
import com.calreren.sdk.ui.GridView
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.rememberViewState

/**
 * Draws a zoomable image box: its image fitted into the box, which the user can pinch, double-tap
 * and drag. Each new zoom or pan is handed back to the box.
 */
@Composable
internal fun JGOZoomableImageLayer(viewModel: GridView) {
    val state = rememberViewState(viewModel)

    if (state.isVisible) {
        // Keyed on the view model, so a different box starts with a fresh zoom.
        val zoomableState = remember(viewModel) { ZoomableState() }
        Box(modifier = state.commonModifier(false)) {
            Zoomable(state = zoomableState, modifier = Modifier.fillMaxSize()) {
                // Only URL content draws an image. Any other background leaves the zoom area
                // empty.
                val content = state.backgroundState.value
                if (content is BoxContent.UrlContent) {
                    AsyncImage(
                        model = content.path,
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
        // Reading these values during composition recomposes on each gesture step.
        val scale = zoomableState.getScale()
        val offsetX = zoomableState.translateX.value
        val offsetY = zoomableState.translateY.value
        // Keyed on all three values, so setTransform runs only when one of them changes.
        LaunchedEffect(scale, offsetX, offsetY) {
            viewModel.setTransform(scale, offsetX, offsetY)
        }
    }
}
