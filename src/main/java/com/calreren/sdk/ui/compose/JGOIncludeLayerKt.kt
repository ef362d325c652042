/*
 * Draws a TabContainer's current scene inside an animated transition container, but only while the
 * view state reports it as visible.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.IncludeSceneViewModel
import com.calreren.sdk.ui.TabContainer

@OptIn(ExperimentalAnimationApi::class)
@Composable
@Suppress("FunctionName")
fun renderIncludeLayer(viewModel: TabContainer) {
    val viewState = viewModel.rememberViewState()
    if (viewState.isVisible) {
        // A null scene value gives a null transition through the nullable cast, so the container
        // still receives a target state.
        CalrerenTransitionContainer(
            targetState = viewState.sceneState.value,
            transition = (viewState.sceneState.value as IncludeSceneViewModel?)?.transition,
            modifier = viewState.commonModifier(),
        ) {
            // Each target state handed back by the container is drawn as scene content.
            IncludeLayerSceneContent(it)
        }
    }
}
