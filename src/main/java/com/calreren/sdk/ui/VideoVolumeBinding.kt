/*
 * Converts the video box's volume value to Float and passes it to the VideoView's setVolume.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/*
 * VideoVolume = volume
 * Sets the volume level
 */
internal object VideoVolumeBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val volume = linkedBox.volume.value.toFloat()
        target.setVolume(volume)
    }
}
