/*
 * Walks a scene tree and its template dependencies to find templates that are not yet in the local
 * repository, and collects their ids in a shared queue. It then downloads them one after another
 * in the background, together with their background images. addSceneDependencies cancels any
 * running prefetch, launches a new coroutine under the shared supervisor job, fills the queue
 * through Queue.addScenes and then drains it with fetchNextScene. The queued and visited id sets
 * are guarded by one lock. App-cycle events cancel running work, and clearing app data also
 * empties both sets.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.util.withLock

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import java.util.concurrent.CancellationException

/**
 * Maintain a small queue of scenes to prefetch.
 *
 * The dependencies of a scene are added to this queue and downloaded
 * in the background.
 * */
class JGOScenePrefetchQueue(
    logger: JGOLogger,
    appCycle: AppCycleObservable,
    val repository: JGOSceneRepository,
    val sceneDownloader: JGOSceneDownloader,
    val backgroundImageDownloader: JGOBackgroundImageDownloader,
    val dependencyAnalyzer: JGOSceneDependencyAnalyzer,
    val executor: JGOExecutor,
    val threads: DispatcherProvider,
    val config: PreviewConfig,
) {
    /**
     * Parent of every prefetch coroutine. Only its children are ever cancelled, so the job stays
     * active for later launches.
     */
    val job = SupervisorJob()

    val sceneQueue = Queue()

    init {
        appCycle.observeEvent(object : AppCycleAdapter() {
            override fun onViewStarted() {
                // noop
            }

            override fun onAllViewsStopped() {
                job.cancelChildren(CancellationException("JGOSceneDownloadQueue.stopFetchingScenes() was called"))
            }

            override fun onClearAppData() {
                job.cancelChildren(CancellationException("JGOSceneDownloadQueue.stopFetchingScenes() was called"))
                sceneQueue.lock.withLock {
                    sceneQueue.queuedIds.clear()
                    sceneQueue.visitedIds.clear()
                }
            }
        })
    }

    inner class Queue {
        val queuedIds: MutableSet<JGOSceneId> = HashSet()
        val visitedIds: MutableSet<JGOSceneId> = HashSet()
        val lock: Lockable = threads.lifecycle

        suspend fun addDependenciesFromScene(scene: JGOScene, depth: Int) {
            // Child scenes recurse with depth + 1, so scenes nested up to three levels below the
            // root are walked and deeper ones are ignored.
            if (depth > 3) return
            val sceneId = scene.templateId
            if (visitedIds.contains(sceneId)) return

            // The template walk starts again at depth 0, so its own limit is counted separately
            // from the scene nesting depth.
            addDependenciesFromTemplateId(sceneId, 0)

            scene.box.let {
                if (it is JGOIncludeBox) {
                    val target = it.scene
                    if (target != null) {
                        addDependenciesFromTemplateId(target.templateId, depth = 0)
                    }
                }
            }
            scene.childScenes.forEach {
                addDependenciesFromScene(it, depth + 1)
            }
        }

        suspend fun addDependenciesFromTemplateId(sceneTemplateId: JGOSceneId?, depth: Int) {
            if (depth > 3) return

            if (sceneTemplateId == null) return
            if (visitedIds.contains(sceneTemplateId)) return

            // Marked before the repository lookup, so a template reached through several paths or
            // through a cycle is looked up only once per walk.
            visitedIds.add(sceneTemplateId)

            val template = repository.retrieveForActiveProperty(sceneTemplateId)
            if (template == null) {
                // a template that is already cached is never queued here, even if it is outdated
                queuedIds.add(sceneTemplateId)
            } else {
                dependencyAnalyzer.findDependencies(template).second.forEach {
                    addDependenciesFromTemplateId(it, depth + 1)
                }
            }
        }

        suspend fun addScenes(scene: JGOScene) {
            lock.withLock {
                // visitedIds is reset for every new root scene, while queuedIds keeps ids still
                // waiting from earlier calls.
                visitedIds.clear()
                addDependenciesFromScene(scene, 0)
            }
        }
    }

    fun addSceneDependencies(scene: JGOScene) {
        // Any walk or download started for an earlier scene is stopped first, so only the latest
        // request keeps running.
        job.cancelChildren(CancellationException("JGOSceneDownloadQueue.stopFetchingScenes() was called"))
        executor.launchInBackground(job) {
            sceneQueue.addScenes(scene)
            fetchNextScene()
        }
    }

    suspend fun fetchNextScene() {
        if (config.enabled) return
        // Reads under the lock but downloads outside it. HashSet order makes the pick arbitrary,
        // and an empty queue ends the loop.
        val sceneToFetch = sceneQueue.lock.withLock { sceneQueue.queuedIds.firstOrNull() } ?: return
        val dependencies = sceneDownloader.fetchSceneAndDependenciesRecursively(sceneToFetch)
        dependencies.forEach { (sceneId, result) ->
            sceneQueue.lock.withLock {
                sceneQueue.queuedIds.remove(sceneId)
            }
            result.onSuccess{
                backgroundImageDownloader.fetchImagesForScene(it)
            }
        }
        sceneQueue.lock.withLock {
            // Removed again in case the downloader's results leave out this id; otherwise the same
            // id would be picked on every pass.
            sceneQueue.queuedIds.remove(sceneToFetch)
        }
        // Repeats until the queue is empty or the job's children are cancelled.
        fetchNextScene()
    }

    companion object
}
