/*
 * Collects the image URLs that a scene template references and fetches each image's size in the
 * background, with at most two requests at a time, storing width and height in the persistent key
 * cache. fetchImagesForScene fills a FIFO pending queue and calls startDownloads, which takes URLs
 * from it and hands them to sendRequestIfNeeded. Each finished request frees its slot and calls
 * startDownloads again, so the queue drains as a chain. Clearing app data or stopping all views
 * sets the stopped flag, which blocks new starts, and resuming content clears it.
 */
package com.calreren.sdk.network

import com.calreren.sdk.assets.JGOImageSizeLoader
import com.calreren.sdk.box.ApiUrlBuilder
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.PersistentKeyCache
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.util.withLock

class JGOBackgroundImageDownloader(
    logger: JGOLogger,
    appCycle: AppCycleObservable,
    private val imageLoader: JGOImageSizeLoader,
    private val imageStore: PersistentKeyCache,
    private val urlResolver: ApiUrlBuilder,
    private val sceneDependencyAnalyzer: JGOSceneDependencyAnalyzer,
    threads: DispatcherProvider,
    private val executor: JGOExecutor,
) : AppCycleAdapter() {
    var stopped = false
    private val pendingUrls = ArrayList<String>()
    private val pendingLock: Lockable = threads.lifecycle
    private val inFlightUrls = ArrayList<String>()
    private val inFlightLock: Lockable = threads.lifecycle

    init { appCycle.observeEvent(this) }

    /**
     * Queues the images of a downloaded scene so their sizes are known before it is shown.
     */
    fun fetchImagesForScene(template: JGOSceneTemplate) {
        val urls = LinkedHashSet<String>()
        // The set keeps first-seen order and drops repeats within one template.
        JGOSceneDependencyAnalyzer.collectImageReferences(template.rootBox, urls, urlResolver)
        pendingLock.withLock {
            // URLs already pending are skipped, so fetching the same scene twice does not queue
            // them twice.
            urls.filterNot { it in pendingUrls }.forEach { pendingUrls.add(it) }
        }
        startDownloads()
    }

    fun startDownloads() {
        if (stopped) return

        // For example, with 1 request in flight and 5 pending, one URL starts, and the size check
        // then stops the loop at 2.
        for (i in 0 until MAX_IN_FLIGHT) {
            if (inFlightUrls.size >= MAX_IN_FLIGHT || stopped) { break }
            val url = pendingLock.withLock {
                if (pendingUrls.size > 0) {
                    // Taking index 0 serves URLs in the order they were queued.
                    pendingUrls.removeAt(0)
                } else {
                    null
                }
            } ?: break
            sendRequestIfNeeded(url)
        }
    }

    fun sendRequestIfNeeded(url: String) {
        // A URL that is already stored takes no slot, and recursing lets the next pending URL use
        // it.
        if (imageStore.contains(url)) {
            // Already known, move on to the next request
            startDownloads()
        } else {
            inFlightLock.withLock { inFlightUrls.add(url) }
            val absoluteUrl = urlResolver.encodeUrl(url)
            executor.launchInBackground {
                // Any failure counts as an unknown size, so nothing is stored and the URL is not
                // tried again unless it is queued again.
                val srcSize = try {
                    imageLoader.loadImageSize(absoluteUrl, true)
                } catch (e: Throwable) {
                    null
                }
                if (srcSize != null) {
                    imageStore.put(srcSize.width, srcSize.height, absoluteUrl)
                }

                // The slot is freed before startDownloads, so the next pending URL can start from
                // this background task.
                inFlightLock.withLock { inFlightUrls.remove(url) }
                startDownloads()
            }
        }
    }

    override fun onClearAppData() {
        // Requests that were already launched still run to completion.
        stopped = true
        pendingLock.withLock { pendingUrls.clear() }
    }

    override fun onAllViewsStopped() {
        stopped = true
    }

    override fun onContentResumed() {
        // Only the flag is cleared, so queued URLs wait for the next startDownloads call.
        stopped = false
    }

    companion object {
        private const val MAX_IN_FLIGHT = 2
    }
}
