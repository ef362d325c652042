/*
 * Downloads fences at most once per reset cycle and publishes the result to fencesHolder for
 * observers. Clearing app data, stopping all views, or a login event resets the loaded flag, so
 * the next startFetchingFencesIfNeeded call downloads again. Every fetch runs as a child of
 * requestJob, which lets a data clear cancel an in-flight request. A mutex allows only one fetch
 * at a time.
 */
package com.calreren.sdk.network

import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSession
import com.calreren.sdk.network.models.JGOFencesModel
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.observeEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class JGOFencesDownloader(
    private val networkQueue: JGONetworkQueue,
    private val reports: JGOReports,
    private val networkConnectivity: NetworkInfoProvider,
    private val logger: JGOLogger,
    appCycle: AppCycleObservable,
    session: JGOSession,
    private val executor: JGOExecutor,
) {
    /**
     * Set only after a request completes without a network error, and read under fetchMutex.
     */
    private var fencesLoaded: Boolean = false
    val fencesHolder = ObservableSubject<JGOFencesModel>()
    /**
     * Being a SupervisorJob, one failed child does not cancel the job or its siblings.
     */
    val requestJob: CompletableJob = SupervisorJob()
    private val fetchMutex = Mutex()

    init {
        appCycle.observeEvent(object : AppCycleAdapter() {
            override fun onClearAppData() {
                // cancelChildren stops running fetches but leaves requestJob active for later
                // launches.
                requestJob.cancelChildren(CancellationException("JGOFencesDownloader.cancelRequests()"))
                fencesLoaded = false
            }

            override fun onAllViewsStopped() {
                fencesLoaded = false
            }
        })

        session.loginEvents.observe2 {
            fencesLoaded = false
        }
    }

    private fun logFencesError(e: JGONetworkError) {
        logger.error(TAG) { "handleOnErrorRespond(${e.message}, ${e.statusCode})" }
        reports.reportError(
            JGOReportEventType.DEBUG_FENCE_INFO,
            "fences error= ${e.message ?: "n/a"}, " +
                "statusCode= ${e.statusCode ?: "n/a"}, " +
                WifiStatusNames.toWifiStatusName(networkConnectivity.networkInfo)
        )
    }

    fun startFetchingFencesIfNeeded() {
        executor.launchInBackground(requestJob) {
            // A call made while another fetch holds the lock returns at once instead of queueing.
            // Callers racing past this check still serialize on withLock, and the later one exits
            // on fencesLoaded.
            if (fetchMutex.isLocked) {
                return@launchInBackground
            }

            fetchMutex.withLock {
                if (fencesLoaded) {
                    return@launchInBackground
                }
                val fences = try {
                    networkQueue.makeFencesRequest()
                } catch (error: JGONetworkError) {
                    logFencesError(error)
                    // The flag stays false after an error, so the next call retries.
                    return@launchInBackground
                }
                // A null response publishes nothing but still marks the fences as loaded.
                fences?.also {
                    fencesHolder.publish(it)
                }
                fencesLoaded = true
            }
        }
    }

    private companion object {
        private const val TAG = "JGOFencesDownloader"
    }
}
