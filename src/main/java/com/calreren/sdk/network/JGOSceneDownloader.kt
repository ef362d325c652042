/*
 * Fetches a scene template and, depth-first, every scene it depends on, reusing repository copies
 * that are still valid and downloading the rest through the network queue. downloadScene runs one
 * request under a shared supervisor job, checks the response and caches its data. The recursive
 * fetch fills one map keyed by scene id, so each id is visited once. fetchSceneForRendering wraps
 * that fetch in a pushed overlay state and awaits a message dialog for server or socket errors.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.network.models.JGOSceneResponseModel
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.util.Timestamp
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.cancelChildren

class JGOSceneDownloader(
    private val logger: JGOLogger,
    private val queue: JGONetworkQueue,
    private val resourceProvider: OverlayStateHolder,
    private val dialogs: JGODialogs,
    private val sceneRepository: JGOSceneRepository,
    val dependencyAnalyzer: JGOSceneDependencyAnalyzer,
) {
    // Context in which scene requests are run
    private val requestContext: CompletableJob = kotlinx.coroutines.SupervisorJob()

    /** Cancels every scene request in flight; the downloader stays usable for later requests. */
    fun cancelRequests(cause: kotlinx.coroutines.CancellationException? = null) = requestContext.cancelChildren(cause)

    /**
     * Returns a failure for a network error, a null response, success false or null data, and
     * otherwise the template returned by cacheTemplate. An IllegalArgumentException from caching
     * is reported with CONTENT severity and returned as a failure, while other exceptions
     * propagate.
     */
    suspend fun downloadScene(id: JGOSceneId): Result<JGOSceneTemplate> {
        val response: JGOSceneResponseModel?
        try {
            // Running under requestContext makes the request a child of the supervisor job, so
            // cancelRequests can cancel it while later requests still work.
            response = kotlinx.coroutines.withContext(requestContext) { queue.makeSceneRequest(id) }
        } catch (e: JGONetworkError) {
            logger.error(TAG, null) { "downloadScene($id): $e" }
            return Result.failure(e)
        }

        if (response == null) {
            return Result.failure(RuntimeException("Null response"))
        } else if (!response.success) {
            return Result.failure(RuntimeException("Response.success == false"))
        }
        val responseData = response.data
        if (responseData == null) {
            return Result.failure(RuntimeException("Response.data == null"))
        }

        return try {
            Result.success(sceneRepository.cacheTemplate(id, responseData))
        } catch (e: IllegalArgumentException) {
            logger.report(JGOLogger.ReportedError.Severity.CONTENT, e)
            return Result.failure(e)
        }
    }

    suspend fun fetchSceneAndDependenciesRecursively(
        id: JGOSceneId,
        mapSoFar: MutableMap<JGOSceneId, Result<JGOSceneTemplate>>,
    ) {
        val result: Result<JGOSceneTemplate>
        val existingScene = sceneRepository.retrieveForActiveProperty(id)
        // A stored scene is reused only when checkValidity returns VALID. A missing scene or any
        // other validity leads to a fresh download.
        result =
            when {
                existingScene == null -> this.downloadScene(id)

                else ->
                    when (val validity = sceneRepository.checkValidity(existingScene)) {
                        JGOSceneTemplate.Validity.VALID -> Result.success(existingScene)

                        else -> {
                            logger.logVerbose(TAG) {
                                "Scene $id is $validity, lastFetch=${Timestamp(existingScene.fetchTime)}," +
                                    " ttl=${existingScene.ttl}, re-downloading"
                            }
                            this.downloadScene(id)
                        }
                    }
            }

        // The entry is written before dependencies are visited, so cycles end. If A depends on B
        // and B on A, A is stored, B is fetched, and B's dependency A is already a key. Failed
        // results are stored too.
        mapSoFar[id] = result

        // stop here if the scene could not be fetched
        val scene = result.getOrNull() ?: return

        val (dependencies, _) = dependencyAnalyzer.findDependencies(scene)
        // Dependency ids whose value parses as a position are skipped and get no map entry.
        dependencies.forEach { dependency ->
            if (!mapSoFar.containsKey(dependency) &&
                !PositionValue.isParsable(dependency.value, JGONodeAttributeKey.NONE)
            ) {
                fetchSceneAndDependenciesRecursively(dependency, mapSoFar)
            }
        }
    }

    suspend fun fetchSceneAndDependenciesRecursively(
        id: JGOSceneId
    ): Map<JGOSceneId, Result<JGOSceneTemplate>> {
        val map = mutableMapOf<JGOSceneId, Result<JGOSceneTemplate>>()
        fetchSceneAndDependenciesRecursively(id, map)
        return map
    }

    /**
     * The pushed overlay state is cancelled in finally, so it ends even if the fetch throws or is
     * cancelled. The dialog is awaited after that, and only for server or socket errors, before
     * the result is returned.
     */
    suspend fun fetchSceneForRendering(id: JGOSceneId): Result<JGOSceneTemplate> {
        val pushedState = resourceProvider.push()
        val result =
            try {
                this.fetchSceneWithOptionalDependencies(id)
            } finally {
                pushedState.cancel()
            }

        val error = result.exceptionOrNull()
        if (error is JGONetworkError) {
            if (error.isServerError || error.isSocketError) {
                dialogs.await(JGODialog.Message(error.explanation))
            }
        }

        return result
    }

    suspend fun fetchSceneWithOptionalDependencies(id: JGOSceneId): Result<JGOSceneTemplate> {
        val results = this.fetchSceneAndDependenciesRecursively(id)
        // The recursive fetch always stores the root id before any early return, so this lookup is
        // never null.
        return results[id]!!
    }

    companion object {
        private const val TAG = "JGOSceneDownloader"
    }
}
