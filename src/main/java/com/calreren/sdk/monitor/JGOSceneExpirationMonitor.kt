/*
 * Watches the scenes on screen, meaning the current root scene's tree and then the tray scene's
 * tree, and reloads any whose template is missing or no longer valid. App lifecycle callbacks
 * start, restart and stop a background loop whose coroutines are children of one supervisor job.
 * While the app is started, each pass picks at most one scene. It then either refreshes a
 * replicator's include content or downloads the template and enqueues a replace or toggle action.
 * Two id sets stop missing and zero-ttl templates from being reloaded again, and clearing app data
 * empties them.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.actiondata.JGOADReplaceInclude
import com.calreren.sdk.actiondata.JGOADReplaceRootScene
import com.calreren.sdk.actiondata.JGOADToggleTray
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.PositionValue as AttributeValueParser
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.JGOActionQueue
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.network.JGOSceneDownloader
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.network.PreviewConfig
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class JGOSceneExpirationMonitor(
    private val logger: JGOLogger,
    lifecycleEvents: AppCycleObservable,
    private val appInteractionState: InteractionState,
    private val sceneRoot: JGOSceneRoot,
    private val actionQueue: JGOActionQueue,
    private val tray: JGOTray,
    private val sceneRepository: JGOSceneRepository,
    private val sceneDownloader: JGOSceneDownloader,
    private val executor: JGOExecutor,
    threads: DispatcherProvider,
    private val preview: PreviewConfig
) {
    /**
     * Ids of zero-ttl templates already picked once. The loop relies on add returning false to
     * spot a repeat.
     */
    val handledTemplateIds = mutableSetOf<JGOSceneId>()
    /**
     * Template ids of scenes seen with a null template. Each id triggers one reload until app data
     * is cleared.
     */
    val missingTemplateSceneIds = mutableSetOf<JGOSceneId>()

    // parent job of the running monitor; only its children get cancelled
    private val expirationJob: Job = SupervisorJob()

    /**
     * Held by restartExpirationMonitor so that cancelling the old loop and launching the new one
     * happen as one step.
     */
    private val mutex: Lockable = threads.lifecycle

    init {
        lifecycleEvents.observeEvent(object : AppCycleAdapter() {
            // Stops the loop before clearing the sets, so templates handled earlier become
            // eligible for reload on the next start.
            override fun onClearAppData() {
                stopExpirationMonitor()
                handledTemplateIds.clear()
                missingTemplateSceneIds.clear()
            }

            // With a scene showing, restart rather than start, because cancelChildren first
            // removes any loop still running.
            override fun onContentResumed() {
                if (sceneRoot.currentScene == null) {
                    // we're not showing a scene, don't bother starting the monitor
                    this@JGOSceneExpirationMonitor.stopExpirationMonitor()
                } else {
                    this@JGOSceneExpirationMonitor.restartExpirationMonitor()
                }
            }

            override fun onAllViewsStopped() {
                this@JGOSceneExpirationMonitor.stopExpirationMonitor()
            }
        })
    }

    /**
     * The sequence is lazy and firstOrNull stops at the first match, so one pass reloads at most
     * one scene, and the current scene's tree wins over the tray's. For example, if the current
     * scene is valid and the tray scene has expired, the tray scene is reloaded.
     */
    private suspend fun monitorScenesForExpiration() {
        // Monitor for scene template validity
        while (appInteractionState.started) {
            // retrieve current scene and tray scene, in that order
            val scenesToSearch: Sequence<JGOScene> = sequence {
                sceneRoot.currentScene?.let { this.yieldAll(it.tree) }
                tray.scene?.let { this.yieldAll(it.tree) }
            }
            val sceneToReload = scenesToSearch.firstOrNull { scene ->
                val template = scene.template
                if (template == null) {
                    // The id is recorded before the reload is tried, so a failed reload of a
                    // missing template is not retried on later passes.
                    if (!missingTemplateSceneIds.add(scene.templateId)) {
                        // already handled, no need to reload
                        false
                    } else {
                        // not handled yet, pick this one to reload
                        logger.debug(logTag) { "Scene ${scene.templateId} template is null" }
                        true
                    }
                } else {
                    // Preview mode only skips scenes that have a template; scenes with a missing
                    // template are still reloaded.
                    if (preview.enabled) {
                        // if we're in preview, don't reload anything.
                        return@firstOrNull false
                    }
                    val validity = sceneRepository.checkValidity(template)

                    if (validity != JGOSceneTemplate.Validity.VALID) {
                        // A zero ttl passes here the first time, because add returns true and
                        // records the id. The id stays recorded even if the next check then skips
                        // the scene, so that scene is never picked for it again.
                        if (template.ttl == Duration.ZERO && !handledTemplateIds.add(template.sceneId)) {
                            // a ttl of zero is only reloaded once
                            false
                        } else if (scene == sceneRoot.currentScene && tray.visible.value) {
                            // the tray is shown over the current scene
                            false
                        } else {
                            logger.debug(logTag) { "Scene ${scene.templateId} template $validity" }
                            true
                        }
                    } else {
                        false
                    }
                }
            }

            // The sets are not updated on failure, so an expired non-zero-ttl scene that fails to
            // load is picked again after the short delay.
            if (sceneToReload != null) {
                try {
                    if (sceneToReload.hasIncludeContent) {
                        reloadReplicatorTemplateScene(sceneToReload)
                    } else {
                        fetchSceneThenScheduleAction(sceneToReload)
                    }
                } catch (ce: CancellationException) {
                    // don't propagate cancellation exceptions
                    logger.info(logTag) { "Cancellation while loading scene ${sceneToReload.templateId}: ${ce.message}" }
                    delay(100) // keep this from spinning too hot
                } catch (t: Throwable) {
                    logger.error(logTag, t) { "Failed to load scene ${sceneToReload.templateId}" }
                    delay(100) // keep this from spinning too hot
                }
            } else {
                // no scenes expired, wait a bit and check again
                delay(5000)
            }
        }
    }

    private suspend fun reloadExpiredScene(id: JGOSceneId): JGOSceneTemplate {
        // A failed download becomes a thrown exception, which the loop's catch logs.
        return sceneDownloader.fetchSceneWithOptionalDependencies(id).getOrThrow()
    }

    /**
     * Only acts when the id is valid and the scene's box has a replicator as its grandparent. For
     * ids that don't parse as attribute values, it prefers the stored template if its dependencies
     * are ready, then a download. It forces a full reload when neither gives a valid template.
     */
    private suspend fun reloadReplicatorTemplateScene(scene: JGOScene) {
        if (!JGOSceneTemplate.isValidId(scene.templateId)) {
            return
        }
        val replicator = (scene.box.parent as? JGOBox)?.parent as? JGOReplicatorBox ?: return
        val id = scene.templateId
        if (!AttributeValueParser.isParsable(id.value, JGONodeAttributeKey.NONE)) {
            // get the latest scene from the db
            var template = sceneRepository.retrieveForActiveProperty(id)
            // An empty list is passed as the second argument.
            if (template != null && !sceneDownloader.dependencyAnalyzer.isReadyToRender(template, ArrayList())) {
                // reject template if we haven't downloaded dependencies for it yet
                template = null
            }
            if (template == null) {
                // download a version of the template
                template = sceneDownloader.fetchSceneForRendering(id).getOrNull()
            }
            if (template == null || sceneRepository.checkValidity(template) != JGOSceneTemplate.Validity.VALID) {
                logger.debug(logTag) { "reloadReplicatorTemplateScene(${scene.templateId}): template is stale, reloading..." }
                reloadExpiredScene(id)
            }
        }

        // The replicator regenerates only while a root scene exists, the replicator is not
        // destroyed, the app is started and it still has a view.
        if (sceneRoot.currentScene != null) {
            if (!replicator.destroyed && appInteractionState.started && replicator.view != null) {
                replicator.onReplicationDataChanged()
            }
        }
    }

    /**
     * Builds the action first: a tray toggle for the tray scene while started, a root replace for
     * the current scene, and otherwise an include replace.
     */
    private suspend fun fetchSceneThenScheduleAction(scene: JGOScene) {
        // reload this on the box pipeline and then kickoff an action on the action queue
        val action = if (appInteractionState.started && scene == tray.scene) {
            JGOADToggleTray(
                tray.edge,
                tray.size,
                scene.templateId,
                scene.contentId
            )
        } else {
            // With no template, falls back to the id parsed from the include box's source. It
            // returns without reloading when neither id exists.
            val templateId = if (scene.template != null) scene.templateId else scene.includeBox?.let { JGOSceneId.createOrNull(it.includeSource.value) }
            if (templateId == null) {
                // there is nowhere to schedule an action to reload the scene
                return
            }
            val data = SceneData(templateId, scene.contentId, null, null)
            if (scene == sceneRoot.currentScene) {
                JGOADReplaceRootScene(
                    causeType = JGOCauseType.CT_TTL,
                    box = scene.box,
                    sceneData = data
                )
            } else {
                JGOADReplaceInclude(
                    causeType = JGOCauseType.CT_TTL,
                    box = scene.box,
                    transition = null,
                    params = JGOADReplaceInclude.StaticParams(templateId, scene.contentId, scene.includeBox)
                )
            }
        }
        // Starts the work with scene.scope, and join makes the monitor wait until both the
        // download and the enqueued action's scope finish.
        coroutineScope {
            launch(scene.scope) {
                reloadExpiredScene(scene.templateId)
                actionQueue.enqueueAction(action).scope.join()
            }.join()
        }
    }

    internal fun restartExpirationMonitor() {
        mutex.lock()
        try {
            expirationJob.cancelChildren()
            // Waits briefly before the first pass. The child belongs to expirationJob, so a later
            // cancelChildren stops it.
            executor.launchInBackground(expirationJob) {
                delay(100)
                monitorScenesForExpiration()
            }
        } finally {
            mutex.unlock()
        }
    }

    private companion object {
        const val logTag = "JGOSceneExpirationMonitor"
    }

    /**
     * Does not take the mutex. The supervisor job itself stays active, so a later restart can
     * launch a new loop.
     */
    internal fun stopExpirationMonitor() = expirationJob.cancelChildren()
}
