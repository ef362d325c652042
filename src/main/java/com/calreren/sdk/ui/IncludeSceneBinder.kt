/*
 * Shows an included scene inside a layout view, then reports how long that scene took to load.
 * When the box has no scene, the view is not changed and nothing is reported.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.box.params.SceneData
import app.support.AppUtils

internal object IncludeSceneBinder : (LayoutView, JGOIncludeBox) -> Unit {
    override fun invoke(view: LayoutView, linkedBox: JGOIncludeBox) {
        val scene = linkedBox.scene
        // With a null scene, setLayout is never called and no load time is logged.
        if (scene != null) {
            // The non-null assertion throws if the scene's root box does not convert to a visual
            // box.
            val box = scene.box.asVisualBox()!!
            val transition =
                linkedBox.transition
            val templateId = scene.templateId
            view.setLayout(
                IncludeSceneViewModel(
                    box,
                    templateId,
                    transition
                )
            )
            val context = scene.context
            // Measured from the scene's load timer up to a timestamp taken from the context's time
            // source; it is taken after setLayout, so the span includes that call.
            val duration = scene.loadTimer.durationUntil(
                AppUtils.toTimestamp(context.timeSource)
            )
            // The same formatted duration goes into both the description text and the "duration"
            // entry.
            context.report.reportInfoWithEntries(
                type = JGOReportEventType.DEBUG_LOCAL_SCENE_LOAD,
                description = "load time for ${
                    SceneData(
                        templateId,
                        scene.contentId,
                        linkedBox.transition, null
                    )
                }: ${JGOReports.formatDuration(duration)} secs (local_nav)",
                optionalEntries = hashMapOf(
                    "duration" to JGOReports.formatDuration(
                        duration
                    )
                )
            )
        }
    }
}
