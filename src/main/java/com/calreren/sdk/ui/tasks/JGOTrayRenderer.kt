/*
 * Builds a scene from a template and installs it as the tray's root scene. Both entry points look
 * the template up in the repository first and fall back to the downloader. change keeps the tray's
 * current height and, if the tray is already showing, restarts the analytics scene view; render
 * passes an explicit size and edge. Building the scene runs on the default dispatcher, and
 * setRootScene runs on the foreground dispatcher.
 */
package com.calreren.sdk.ui.tasks

import com.calreren.sdk.box.BoxDependencies
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.PaddedLayoutSpec
import com.calreren.sdk.box.ViewportVariables
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.JGOSceneDownloader
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.box.params.SceneData
import kotlinx.coroutines.withContext
import app.support.AppUtils

class JGOTrayRenderer(
    private val logger: JGOLogger,
    private val boxContext: BoxDependencies,
    private val sceneRepository: JGOSceneRepository,
    private val executor: JGOExecutor,
    private val report: JGOReports,
    val tray: JGOTray,
    private val sceneDownloader: JGOSceneDownloader,
    private val rootLayoutSpec: ViewportVariables,
) {
    suspend fun change(
        sceneId: JGOSceneId,
        contentId: JGOContentId?,
    ) {
        // A null from the repository triggers a download, and a failed download becomes null
        // through getOrNull. In that case change returns without rendering, logging or reporting
        // anything.
        val template = sceneRepository.retrieveForActiveProperty(sceneId)
            ?: sceneDownloader.fetchSceneForRendering(sceneId).getOrNull()
            ?: return

        renderTray(
            template = template,
            contentId = contentId,
            renderMode = RenderMode.Default,
        )

        if (tray.visible.value) {
            // if the tray was already visible, we need to update the analytics state
            report.endSceneView()
            // The pending scene takes the template's own scene id, not the requested one, together
            // with the given content id; its last two fields are left null.
            report.pendingScene = SceneData(template.sceneId, contentId, null, null)
            report.pendingSceneStartTime = AppUtils.toTimestamp(report.timeSource)
        }
    }

    suspend fun render(
        sceneId: JGOSceneId,
        contentId: JGOContentId?,
        size: Float,
        edge: JGOTray.Edge,
        ttlExpired: Boolean,
    ) {
        val template = sceneRepository.retrieveForActiveProperty(sceneId)
            ?: sceneDownloader.fetchSceneForRendering(sceneId).getOrNull()
        // Unlike change, a missing template is logged as a warning before returning.
        if (template == null) {
            logger.warn(TAG, null) { "Could not retrieve scene template $sceneId" }
            return
        }

        renderTray(
            template = template,
            contentId = contentId,
            renderMode = RenderMode.Toggle(size, edge, ttlExpired),
        )
    }

    private suspend fun renderTray(
        template: JGOSceneTemplate,
        contentId: JGOContentId?,
        renderMode: RenderMode,
    ) {
        withContext(executor.threads.defaultDispatcher) {
            // Only Toggle carries a size. For Default, size stays null, so the layout falls back
            // to tray.size, and setRootScene gets null for both size and edge.
            val size = if (renderMode is RenderMode.Toggle) renderMode.size else null
            val scene = JGOScene(
                template = template,
                id = template.sceneId,
                contentId = contentId,
                context = boxContext,
                parent = PaddedLayoutSpec(
                    fixedHeight = size ?: tray.size,
                    rootLayoutSpec = rootLayoutSpec,
                ),
            )
            // The tray is updated only from the foreground dispatcher, and only after the scene
            // has been built off that dispatcher.
            withContext(executor.foregroundDispatcher) {
                tray.setRootScene(scene, size, (renderMode as? RenderMode.Toggle)?.edge)
            }
        }
    }

    private sealed class RenderMode {
        object Default : RenderMode()
        data class Toggle(
            val size: Float,
            val edge: JGOTray.Edge,
            val ttlExpired: Boolean,
        ) : RenderMode()
    }

    companion object {
        private const val TAG = "JGOTrayRenderer"
    }
}
