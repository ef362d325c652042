/*
 * Carries out a scene change inside a box. It logs a debug event for the change, then switches to
 * the default dispatcher and calls renderLocalScene, passing the navigator itself as the renderer,
 * so that the renderer can reach the executor, downloader, expiration monitor and prefetch queue
 * held here.
 */
package com.calreren.sdk.ui.tasks

import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.monitor.JGOSceneExpirationMonitor
import com.calreren.sdk.network.JGOBackgroundImageDownloader
import com.calreren.sdk.network.JGOScenePrefetchQueue
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import kotlinx.coroutines.withContext

class JGOSceneNavigator(
    logger: JGOLogger,
    val executor: JGOExecutor,
    private val report: JGOReports,
    val backgroundImageDownloader: JGOBackgroundImageDownloader,
    val sceneExpirationMonitor: JGOSceneExpirationMonitor?,
    val scenePrefetchQueue: JGOScenePrefetchQueue,
) {
    /**
     * Only from, box and template reach renderLocalScene; to appears only in the report
     * description.
     */
    suspend fun navigate(
        from: SceneTarget,
        to: SceneData?,
        box: JGOIncludeBox,
        template: JGOSceneTemplate,
    ) {
        report.reportInfo(
            type = JGOReportEventType.DEBUG_LOCAL_SCENE_CHANGE,
            description = "from ($to) to ($from) (local_nav)",
        )

        // navigate suspends until renderLocalScene returns, so the caller resumes only after
        // rendering ends.
        withContext(executor.threads.defaultDispatcher) {
            renderLocalScene(
                targetBox = box,
                sceneData = from,
                destSceneTemplate = template,
                renderer = this@JGOSceneNavigator,
            )
        }
    }

    companion object
}
