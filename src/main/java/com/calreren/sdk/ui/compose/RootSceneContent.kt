package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.c_2
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.RootSceneViewModel

// Draws the root box of the current root scene.
internal val RootSceneContent: @Composable c_2.(RootSceneViewModel) -> Unit = {
    renderLayer(layerViewModel = it.rootBox)
}
