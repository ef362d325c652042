/*
 * On a current-time change, reads the box's time as an Int and then stops the view.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

internal object JGOViewBindingsBindingsMap1_5_7 : Function2<VideoView, VideoBox, Unit> {
    override fun invoke(bind: VideoView, linkedBox: VideoBox) {
        val int = (linkedBox.currentTime.value as Number).toInt()
        bind.stop()
    }
}
