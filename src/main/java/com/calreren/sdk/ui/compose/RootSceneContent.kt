package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.RootSceneViewModel

// Draws the root box of the current root scene.
internal val RootSceneContent: @Composable BoxScope.(RootSceneViewModel) -> Unit = {
    renderLayer(layerViewModel = it.rootBox)
}
