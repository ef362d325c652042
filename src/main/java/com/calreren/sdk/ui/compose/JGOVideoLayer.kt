/*
 * Shows a VideoContainer as a JGOVideoView inside Compose: it remembers the view state, draws
 * nothing while hidden, and copies autoplay, gravity, source, controller, volume and looping onto
 * the view and its player.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import com.calreren.sdk.android.ui.view.JGOVideoView
import com.calreren.sdk.ui.VideoContainer

@Composable
public fun JGOVideoLayer(viewModel: VideoContainer) {
    val state = rememberViewState(viewModel)
    // Returning here skips the AndroidView entirely, so a hidden layer creates no view.
    if (!state.isVisible) return

    val modifier = commonModifier(state, false)

    // The factory builds the view once; update runs again whenever any state it reads changes.
    AndroidView(
        factory = { context -> JGOVideoView(context) },
        modifier = modifier,
        update = { view ->
            view.autoplay = state.autoplay.value
            view.setGravity(state.gravity.value)
            state.source.value?.let(view::setSource)
            view.useController = state.useController.value
            view.player.volume = state.volume.value.toFloat()
            // Player repeat modes: 2 repeats everything, 0 turns repeating off.
            view.player.repeatMode = if (state.looping.value) {
                2
            } else {
                0
            }
        },
    )
}

// The video state keeps the controller flag as `controlsVisible`.
private val VideoComposeState.useController get() = controlsVisible
