/*
 * Stores a GridView's background content as Compose state, null until setBackground is called;
 * reset leaves every holder as it is.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.BoxContent
import com.calreren.sdk.ui.BackgroundView
import com.calreren.sdk.ui.GridView

class WebviewBridgeComposeState(viewModel: GridView) :
    BaseComposeState<GridView>(viewModel),
    BackgroundView {

    val backgroundState = mutableStateOf<BoxContent?>(null)

    override fun setBackground(content: BoxContent?) {
        backgroundState.value = content
    }

    override fun reset() {}
}
