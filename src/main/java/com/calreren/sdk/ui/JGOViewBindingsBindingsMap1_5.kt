/*
 * Registers eight video box handlers on a binding scope. Each bind call pairs one VideoBox
 * attribute key with a handler object that receives the VideoView and the box, so no two
 * attributes share a handler.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Video box bindings: one handler per observed attribute.
 */
internal object JGOViewBindingsBindingsMap1_5 : Function1<JGOViewBindings.BindingScope<VideoBox, VideoView>, Unit> {
    override fun invoke(scope: JGOViewBindings.BindingScope<VideoBox, VideoView>) {
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_AUTOPLAY, VideoAutoplayBinding)
        scope.bind(JGONodeAttributeKey.BOX_LOOP, VideoLoopBinding)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_CONTROLS, VideoControlsBinding)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_VOLUME, VideoVolumeBinding)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_GRAVITY, VideoGravityBinding)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_SOURCE, VideoSourceBinding)
        // Current time goes to JGOViewBindingsBindingsMap1_5_7, which stops the view, and playing
        // goes to JGOViewBindingsBindingsMap1_5_8, which plays it.
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_CURRENT_TIME, JGOViewBindingsBindingsMap1_5_7)
        scope.bind(JGONodeAttributeKey.VIDEOBOX_VIDEO_PLAYING, JGOViewBindingsBindingsMap1_5_8)
    }
}
