package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOImageGravity
import com.calreren.sdk.box.VideoBox

/*
 * VideoGravity = gravity
 * Sets how the video should be scaled/positioned within its bounds
 */
internal object VideoGravityBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val gravityValue = linkedBox.gravity.value
        // The jsonValue match ignores case, and any value that matches no gravity falls back to
        // NATURAL.
        val gravity = JGOImageGravity.values().find {
            it.jsonValue.equals(gravityValue, ignoreCase = true)
        } ?: JGOImageGravity.NATURAL
        target.setGravity(gravity)
    }
}
