/*
 * Adds to the resizable state one nullable holder for a TabContainer's included scene, replaced by
 * each setLayout call and null until the first.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.IncludeSceneViewModel
import com.calreren.sdk.ui.LayoutView
import com.calreren.sdk.ui.TabContainer

class TabComposeState(viewModel: TabContainer) : ResizableComposeState<TabContainer>(viewModel), LayoutView {

    val sceneState = mutableStateOf<IncludeSceneViewModel?>(null)

    override fun setLayout(scene: IncludeSceneViewModel?) {
        sceneState.value = scene
    }
}
