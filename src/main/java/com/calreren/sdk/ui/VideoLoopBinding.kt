package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/*
 * VideoLoop = loop
 * Sets whether the video should loop
 */
internal object VideoLoopBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val loop = linkedBox.loop.value
        // The value goes to setLooping as read, with no default applied.
        target.setLooping(loop)
    }
}
