package com.calreren.sdk.ui

import com.calreren.sdk.ui.VideoMutedBinding as JGOViewBindingsBindingsMap1_5_1
import com.calreren.sdk.ui.VideoLoopBinding as JGOViewBindingsBindingsMap1_5_2
import com.calreren.sdk.ui.VideoControlsBinding as JGOViewBindingsBindingsMap1_5_3
import com.calreren.sdk.ui.VideoVolumeBinding as JGOViewBindingsBindingsMap1_5_4
import com.calreren.sdk.ui.VideoGravityBinding as JGOViewBindingsBindingsMap1_5_5
import com.calreren.sdk.ui.VideoSourceBinding as JGOViewBindingsBindingsMap1_5_6
import com.calreren.sdk.box.VideoBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Video box bindings: one handler per observed attribute.
 */
internal object JGOViewBindingsBindingsMap1_5 : Function1<JGOViewBindings.BindingScope<VideoBox, VideoView>, Unit> {
    /**
     * Each attribute key is paired with its own handler object. Current time maps to the stop
     * handler above, and playing maps to the play handler above.
     */
    override fun invoke(scope: JGOViewBindings.BindingScope<VideoBox, VideoView>) {
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_AUTOPLAY, JGOViewBindingsBindingsMap1_5_1)
        scope.bind(JGONodeAttributeKey.BOX_LOOP, JGOViewBindingsBindingsMap1_5_2)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_CONTROLS, JGOViewBindingsBindingsMap1_5_3)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_VOLUME, JGOViewBindingsBindingsMap1_5_4)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_GRAVITY, JGOViewBindingsBindingsMap1_5_5)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_SOURCE, JGOViewBindingsBindingsMap1_5_6)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_CURRENT_TIME, JGOViewBindingsBindingsMap1_5_7)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_PLAYING, JGOViewBindingsBindingsMap1_5_8)
    }
}
