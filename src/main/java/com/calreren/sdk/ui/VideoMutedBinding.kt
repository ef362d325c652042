package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/*
 * VideoMuted
 * Sets the mute state of the video
 */
internal object VideoMutedBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        // Bound to VIDEOBOX_VIDEO_AUTOPLAY: the view keeps the autoplay flag as its mute state.
        val muted = linkedBox.autoplay.value
        // The boolean goes to the view with no default or conversion.
        target.setMuted(muted)
    }
}
