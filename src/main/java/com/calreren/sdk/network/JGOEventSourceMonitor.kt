/*
 * Keeps one server event stream per URL open while scenes are registered for it, and feeds each
 * event's variables into the variable monitor. add resolves the URL, records the scene and
 * launches a background collector through startObservingIfNeeded, which does nothing when no
 * scenes are registered or an active job already serves the URL. When all views stop, every
 * collector gets a temporary cancellation that keeps registrations, so resuming content restarts
 * one per registered URL. Removing a scene cancels the stream of any URL left with no scenes.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.ApiUrlBuilder
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SceneEvents
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.android.AndroidThreads
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.withLock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.job

class JGOEventSourceMonitor(
    private val executor: JGOExecutor,
    private val networkQueue: JGONetworkQueue,
    private val logger: JGOLogger,
    private val json: JGOJsonSerialization,
    private val variableMonitor: JGOVariableMonitor,
    lifecycleEvents: AppCycleObservable,
    threads: DispatcherProvider,
    private val urlFactory: ApiUrlBuilder,
    sceneLifecycleMonitor: SceneEvents,
) {
    /**
     * Only this cancellation type is caught by the collector, so its URL keeps its scene
     * registrations and can be restarted on resume.
     */
    class TemporaryCancellationException(message: String): CancellationException(message)

    companion object {
        private const val TAG = "JGOEventSourceMonitor"
    }

    /**
     * Collectors are launched with this as their job, so cancelChildren stops them all while the
     * job itself stays usable for later launches.
     */
    private val job = SupervisorJob()
    /**
     * URL to the scenes wanting it; an entry goes away when its set empties or its stream ends for
     * any reason other than a temporary cancellation.
     */
    private val observersByUrl = mutableMapOf<String, MutableSet<JGOScene>>()
    private val observersLock = AndroidThreads.ReentrantMutex()
    /**
     * URL to the collector currently serving it, checked so one URL never gets two live streams.
     */
    private val jobsByUrl = mutableMapOf<String, Job>()
    private val jobsLock = AndroidThreads.ReentrantMutex()

    init {
        lifecycleEvents.observeEvent(object : AppCycleAdapter() {
            override fun onAllViewsStopped() {
                job.cancelChildren(
                    TemporaryCancellationException("View stopped")
                )
            }

            override fun onContentResumed() {
                // Keys are copied under the lock so the loop below runs without holding it.
                var observedUrls = observersLock.withLock {
                    observersByUrl.keys.toList()
                }
                for (url in observedUrls) {
                    logger.debug(TAG) { "Resuming ($url)" }
                    startObservingIfNeeded(url)
                }
            }
        })

        sceneLifecycleMonitor.sceneRemoved.observe2 { scene ->
            observersLock.withLock {
                // URLs are gathered first because removing map entries while iterating the map
                // would throw.
                val removedUrls = mutableSetOf<String>()
                for ((url, scenes) in observersByUrl) {
                    val didContainsScene = scenes.remove(scene)
                    if (didContainsScene && scenes.isEmpty()) {
                        removedUrls.add(url)
                    }
                }
                for (url in removedUrls) {
                    observersByUrl.remove(url)
                    // The jobs lock is taken inside the observers lock here; other paths take them
                    // one at a time.
                    jobsLock.withLock { jobsByUrl.remove(url)?.cancel("No more observers") }
                }
            }
        }
    }

    fun add(scene: JGOScene, relativeOrAbsoluteUrl: String) {
        val url = when {
            relativeOrAbsoluteUrl.startsWith("http://") ||
                    relativeOrAbsoluteUrl.startsWith("https://") -> relativeOrAbsoluteUrl
            relativeOrAbsoluteUrl.startsWith("/") -> urlFactory.baseUrl() + relativeOrAbsoluteUrl
            else -> urlFactory.apiUrl(relativeOrAbsoluteUrl)
        }
        logger.debug(TAG) { "Added from $scene ($url)" }
        observersLock.withLock {
            observersByUrl.getOrPut(url) { mutableSetOf() }.add(scene)
        }
        startObservingIfNeeded(url)
    }

    private fun startObservingIfNeeded(url: String) {
        executor.launchInBackground(job) {
            observersLock.withLock {
                // True both when the URL has no entry (null != false) and when its set is empty.
                if (observersByUrl[url]?.isEmpty() != false) {
                    logger.debug(TAG) { "No observers, not starting ($url)" }
                    return@launchInBackground
                }
            }

            jobsLock.withLock {
                val existingJob = jobsByUrl[url]
                if (existingJob?.isActive == true) {
                    logger.debug(TAG) { "Already active, not starting ($url)" }
                    return@launchInBackground
                }
                // The job is recorded before collecting, so a concurrent call sees it active and
                // returns.
                jobsByUrl[url] = this.coroutineContext.job
            }

            logger.debug(TAG) { "Starting to observe ($url)" }
            // Observers are kept on a temporary cancellation so the stream can be resumed later.
            var temporarilyCancelled = false
            try {
                try {
                    networkQueue.makeCalrerenEventSource(url).collect { event ->
                        logger.verbose(TAG) { "Got event type: ${event.type} ($url)" }
                        // A plain CancellationException is not the temporary kind, so the finally
                        // block drops this URL's registrations.
                        if (event.type == "stop" || event.data == "stop") {
                            throw CancellationException("Received stop event")
                        }
                        // Events whose data does not parse to variables are skipped.
                        JGOJsonSerialization.parseVariablesModel(event.data)?.data?.values?.let { vars ->
                            logger.info(TAG) { "Updating ${vars.size} variables ($url)" }
                            variableMonitor.updateVariablesValueOrSaveAsUnused(vars)
                            variableMonitor.notifyVariablesChanged(vars.keys)
                        }
                    }
                    logger.debug(TAG) { "Finished collecting ($url)" }
                } catch (ex: TemporaryCancellationException) {
                    logger.debug(TAG) { "Temporarily cancelling: ${ex.message} ($url)" }
                    temporarilyCancelled = true
                }
            } finally {
                // Reached on normal end, stop events, errors and "No more observers" cancels; only
                // a temporary cancellation keeps the registrations.
                if (!temporarilyCancelled) {
                    observersLock.withLock {
                        observersByUrl.remove(url)
                    }
                }
                jobsLock.withLock {
                    // The entry is removed only if it still holds this job, so a newer collector
                    // for the URL stays recorded.
                    if (jobsByUrl[url] == this.coroutineContext.job) {
                        jobsByUrl.remove(url)
                    }
                }
            }
        }
    }

}
