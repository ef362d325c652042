package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/*
 * VideoLoop = controls
 * Note: Despite the attribute name, this binding is called VideoLoop
 * Sets whether the video should loop
 */
internal object VideoLoopBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val loop = linkedBox.controls.value
        // The value goes to setLooping as read, with no default applied.
        target.setLooping(loop)
    }
}
