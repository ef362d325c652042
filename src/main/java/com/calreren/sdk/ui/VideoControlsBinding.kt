/*
 * Passes the video box's controls value unchanged to the VideoView's setControlsVisible each time
 * the binder runs.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/*
 * VideoControls = controlsVisible
 * Shows or hides video controls
 */
internal object VideoControlsBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val controlsVisible = linkedBox.controls.value
        target.setControlsVisible(controlsVisible)
    }
}
