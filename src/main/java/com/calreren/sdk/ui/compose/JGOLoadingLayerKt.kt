/*
 * Draws a ViewHost as a circular progress spinner, tinted with its background color, while it is
 * visible.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.ViewHost
import com.calreren.sdk.util.Color2

@Composable
@Suppress("FunctionName")
fun renderLoadingLayer(viewModel: ViewHost) {
    val viewState = viewModel.rememberViewState()
    if (viewState.isVisible) {
        // The spinner color comes from the background state, which must hold a Color2.
        CircularProgressIndicator(
            modifier = viewState.commonModifier(),
            color = (viewState.backgroundColorState.value as Color2).toColorLong(),
        )
    }
}
