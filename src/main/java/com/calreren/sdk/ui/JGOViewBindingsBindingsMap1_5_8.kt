package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox

/**
 * Bound to the playing attribute; every change calls play on the view.
 */
internal object JGOViewBindingsBindingsMap1_5_8 : Function2<VideoView, VideoBox, Unit> {
    override fun invoke(bind: VideoView, linkedBox: VideoBox) {
        // The playing flag is read, but the view is told to play whatever its value.
        linkedBox.playing.value
        bind.play()
    }
}
