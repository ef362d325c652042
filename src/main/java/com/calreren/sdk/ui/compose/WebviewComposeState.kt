/*
 * Records the last destination passed to loadDestination as Compose state for a WebviewContainer;
 * storing it is all that call does, and null clears it.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOWebviewBox
import com.calreren.sdk.ui.WebviewContainer
import com.calreren.sdk.ui.WebviewView

class WebviewComposeState(viewModel: WebviewContainer) : BaseComposeState<WebviewContainer>(viewModel),
    WebviewView {

    val destinationState = mutableStateOf<JGOWebviewBox.Destination?>(null)

    override fun loadDestination(destination: JGOWebviewBox.Destination?) {
        destinationState.value = destination
    }
}
