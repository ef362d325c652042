/*
 * Holds a video view's settings as Compose state: source, sizing, looping, autoplay, controls and
 * volume. Each setter stores its argument in one holder, and play and stop change no state.
 * Defaults are visible controls, no autoplay or looping, volume 1.0, cover sizing and an empty
 * source string.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOImageGravity
import com.calreren.sdk.ui.VideoContainer
import com.calreren.sdk.ui.VideoView

class VideoComposeState(viewModel: VideoContainer): BaseComposeState<VideoContainer>(viewModel),
    VideoView {

    val controlsVisible = mutableStateOf(true)
    val autoplay = mutableStateOf(false)
    val looping = mutableStateOf(false)
    val volume = mutableStateOf(1.0f)
    val gravity = mutableStateOf(JGOImageGravity.COVER)
    val source = mutableStateOf<String?>("")

    override fun setGravity(gravity: JGOImageGravity) {
        this.gravity.value = gravity
    }

    override fun setLooping(looping: Boolean) {
        this.looping.value = looping
    }

    /**
     * Null is stored as given, replacing the starting empty string.
     */
    override fun setSource(source: String?) {
        this.source.value = source
    }

    override fun play() {
        // nothing to do
    }

    override fun setAutoplay(autoplay: Boolean) {
        this.autoplay.value = autoplay
    }

    override fun setControlsVisible(visible: Boolean) {
        this.controlsVisible.value = visible
    }

    /**
     * Stored as given with no clamping into any range.
     */
    override fun setVolume(volume: Float) {
        this.volume.value = volume
    }

    override fun stop() {
    }
}
