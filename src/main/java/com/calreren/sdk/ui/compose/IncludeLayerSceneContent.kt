package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.IncludeSceneViewModel

// Draws the root box of the included scene, if there is one.
internal val IncludeLayerSceneContent: @Composable BoxScope.(IncludeSceneViewModel?) -> Unit = { scene ->
    scene?.let {
        // A null scene draws nothing. Otherwise only its root box is rendered.
        renderLayer(layerViewModel = scene.rootBox)
    }
}
