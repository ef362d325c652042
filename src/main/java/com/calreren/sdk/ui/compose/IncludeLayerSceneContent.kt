package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.c_2
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.IncludeSceneViewModel

// Draws the root box of the included scene, if there is one.
internal val IncludeLayerSceneContent: @Composable c_2.(IncludeSceneViewModel?) -> Unit = { scene ->
    scene?.let {
        // A null scene draws nothing. Otherwise only its root box is rendered.
        renderLayer(layerViewModel = scene.rootBox)
    }
}
