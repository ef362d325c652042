package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/*
 * VideoAutoplay
 * Sets whether the video starts playing on its own
 */
internal object VideoAutoplayBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val autoplay = linkedBox.autoplay.value
        // The boolean goes to the view with no default or conversion.
        target.setAutoplay(autoplay)
    }
}
