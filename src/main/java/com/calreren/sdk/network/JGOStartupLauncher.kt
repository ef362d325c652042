/*
 * Runs the startup request to the server and the scene navigation that follows it when the app
 * comes up. startupAndLaunchRootSceneIfNeeded trims the persisted scene stack to entries whose
 * scenes are stored. With nothing left, it fetches startup and then launches the home and start
 * scenes; otherwise it restores or keeps the stack, refetches startup in the background, and
 * relaunches only when the home or start scene changed. fetchStartup runs under a mutex and
 * applies the response to settings, variables, file caches, fonts, globals and locales. Failures
 * go through runWithRetryPrompt, and the background jobs are tied to a Job that the lifecycle
 * callbacks cancel.
 */
package com.calreren.sdk.network

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.PauseCalrerenAction
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.assets.JGOFontLoader
import com.calreren.sdk.box.GlobalsController
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.JGOActionQueue
import com.calreren.sdk.infra.JGOHomeSceneTimeout
import com.calreren.sdk.infra.JGOLaunchUriHandler
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.BoxRuntime as SceneStack
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.observeEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class JGOStartupLauncher(
    private val logger: JGOLogger,
    private val reports: JGOReports,
    lifecycleEvents: AppCycleObservable,
    private val sceneRepository: JGOSceneRepository,
    private val executor: JGOExecutor,
    private val actionQueue: JGOActionQueue,
    private val dialogs: JGODialogs,
    private val contentSettings: SettingsRepository,
    private val networkQueue: JGONetworkQueue,
    private val settings: SettingsRepository,
    private val variableMonitor: JGOVariableMonitor,
    private val sceneStack: SceneStack,
    private val eagerFileCache: JGOEagerFileCache,
    private val variableRepository: JGOVariableRepository,
    private val globals: GlobalsController,
    private val networkConnectivity: NetworkInfoProvider,
    private val localeSettings: LocaleManager,
    private val launchUriHandler: JGOLaunchUriHandler,
    private val homeSceneTimeout: JGOHomeSceneTimeout,
    private val sceneRoot: JGOSceneRoot,
    private val scenePrefetchQueue: JGOScenePrefetchQueue,
    private val sceneDownloader: JGOSceneDownloader,
    private val fontLoader: JGOFontLoader,
) : AppCycleAdapter() {
    /**
     * Passed to executor.launchInBackground for each startup job started here; both lifecycle
     * callbacks below cancel it, which cancels those fetches and launches.
     */
    private val scope = Job()

    init {
        // Registers this adapter with the lifecycle source so onAllViewsStopped and onClearAppData
        // are called on it.
        lifecycleEvents.observeEvent(this)
    }

    /**
     * Held for the whole of fetchStartup, so two concurrent startup requests cannot interleave
     * their writes to settings, caches and variables.
     */
    private val mutex = Mutex()

    /**
     * Completed in startupAndHandlePreviews once the startup job it launched has been joined.
     */
    private val startupJob = CompletableDeferred<Unit>()

    /**
     * Suspends until startup succeeds or the user gives up on the retry prompt.  The start scene is launched only
     * when startup succeeded.
     */
    private suspend fun fetchStartupThenLaunchStartScene() {
        logger.debug("JGOStartupLauncher") { "fetchStartupThenLaunchStartScene()" }
        // runWithRetryPrompt returns null only when the user cancels the prompt or the prompt
        // itself is cancelled, so in those cases the start scene is not launched.
        if (runWithRetryPrompt { fetchStartup() } != null) {
            launchHomeWithStartScene()
        }
    }

    /**
     * Uses CallStartupResult to confirm the home or start scene has changed before launching it
     */
    private suspend fun fetchStartupThenLaunchStartSceneIfChanged() {
        logger.debug("JGOStartupLauncher") { "fetchStartupThenLaunchStartSceneIfChanged()" }
        // No retry prompt wraps this call, so a startup failure propagates out of the background
        // job launched in startupAndLaunchRootSceneIfNeeded and no relaunch happens.
        val (homeSceneChange, startSceneChanged) = fetchStartup()
        if (!homeSceneChange && !startSceneChanged) {
            logger.debug("JGOStartupLauncher") { "Start scene hasn't changed" }
            reports.reportInfo(JGOReportEventType.DEBUG_STARTUP, "nothing has changed, move on...")
            return
        }

        launchHomeWithStartScene()
    }

    private suspend fun preloadLaunchUriScene(): SceneData? {
        // The pending launch-URI target is returned only when it has a scene id and that scene
        // downloads successfully; otherwise null is returned and the launch uses only the home and
        // start scenes.
        val it = launchUriHandler.getNavToSceneParams()
        if (it != null) {
            val launchSceneId = it.sceneId
            if (launchSceneId != null) {
                logger.verbose("JGOStartupLauncher") {
                    "preloadLaunchUriScene(): Preloading scene $launchSceneId..."
                }
                val result = sceneDownloader.downloadScene(launchSceneId)
                if (result.isSuccess) {
                    logger.debug("JGOStartupLauncher") {
                        "preloadLaunchUriScene(): Successfully preloaded scene $launchSceneId"
                    }
                    return it
                } else {
                    logger.warn("JGOStartupLauncher", result.exceptionOrNull()) {
                        "preloadLaunchUriScene(): Error preloading scene $launchSceneId"
                    }
                }
            }
        }
        logger.verbose("JGOStartupLauncher") {
            "preloadLaunchUriScene(): Nothing to load"
        }
        return null
    }

    suspend fun fetchStartup(): CallStartupResult {
        logger.debug("JGOStartupLauncher") { "fetchStartup(): Acquiring lock" }
        return mutex.withLock {
            // Network errors are reported with their message, status code and wifi status, for
            // example "startup error= timeout, statusCode= 503, " followed by the status name, and
            // then rethrown so runWithRetryPrompt can retry.
            val response = try {
                logger.debug("JGOStartupLauncher") { "fetchStartup(): Executing HTTP request" }
                networkQueue.makeStartupRequest()
            } catch (e: JGONetworkError) {
                logger.error("JGOStartupLauncher") { "handleOnErrorRespond()" }
                val strbuf = StringBuilder()
                strbuf.append("startup error= ")
                strbuf.append(e.message ?: "n/a")
                if (e.statusCode != null) {
                    strbuf.append(", statusCode= ")
                    strbuf.append(e.statusCode.toInt())
                }
                strbuf.append(", ")
                strbuf.append(WifiStatusNames.toWifiStatusName(networkConnectivity.getNetworkInfo()))
                reports.reportError(JGOReportEventType.DEBUG_STARTUP, strbuf.toString())
                logger.error("JGOStartupLauncher") { "...error= $strbuf" }
                logger.error("JGOStartupLauncher") { "...error= ${e.cause}" }
                throw e
            }

            logger.info("JGOStartupLauncher") { "Got startup response, success=${response?.success}" }

            if (response == null || !response.success || response.data == null) {
                // A response that arrived but has no success flag or no data is turned into a
                // JGONetworkError with status 200, so callers handle it like any other startup
                // failure.
                throw JGONetworkError(RuntimeException("success == false or data == null"), false, 200)
            }

            val body = response.data
            val startSceneId = body.startSceneId
            val startContentId = body.startContentId
            val homeSceneId = body.homeSceneId
            val homeContentId = body.homeContentId
            val appId = body.appId

            // Template and query caches are cleared only when both the stored and the new app ID
            // are non-blank and they differ; with no stored ID yet, the caches are kept.
            if (appId != settings.getAppId() && !appId.isNullOrBlank() && !settings.getAppId().isNullOrBlank()) {
                logger.info("JGOStartupLauncher") { "App ID changed, deleting scene template cache" }
                sceneRepository.templates.clear()
                sceneRepository.sceneQueries.clear()
            }

            settings.setAppId(appId)

            // Each server variable with a non-blank name becomes a persistent variable that starts
            // at its type's default value and is registered with the monitor; blank names are
            // skipped.
            for ((name, type) in body.variables) {
                if (name.isNotBlank()) {
                    @Suppress("UNCHECKED_CAST")
                    val monitor = variableRepository.createPersistentVariable(
                        name,
                        JGOVariableSource.SERVER,
                        type as JGOVariableValueType<Any?>,
                        VariableKey.create(name, JGOVariableSource.SERVER),
                        null,
                        type.defaultValue(variableRepository.timeSource),
                        false
                    )
                    variableMonitor.registerVariable(monitor, null)
                }
            }

            eagerFileCache.setItems(JGOEagerFileCache.Scope.AUDIO, body.audios)
            eagerFileCache.setItems(JGOEagerFileCache.Scope.VIDEO, body.videos)

            // Only fonts with a remote URL are cached; Google fonts are loaded by family name
            val fonts = body.fonts.filter { it.url.startsWith("http://") || it.url.startsWith("https://") }
            eagerFileCache.setItems(JGOEagerFileCache.Scope.FONTS, fonts)
            // A font URL of "google" uses the font's name as its family, and "google:Roboto"
            // yields "Roboto" after the 7-character prefix is dropped and the rest trimmed; other
            // URLs add no family.
            fontLoader.fontFamilies = body.fonts.mapNotNull {
                when {
                    it.url.equals("google", ignoreCase = true) -> it.name
                    it.url.startsWith("google:", ignoreCase = true) -> it.url.substring(7).trim()
                    else -> null
                }
            }

            body.globals?.let { globals.updateValues(it) }
            localeSettings.setLocales(body.locales)

            // Stored scenes are checked against the server timestamps only when the response
            // carries them.
            body.sceneTimestamps?.let { sceneRepository.invalidateStale(it) }

            // Both change flags are computed before the new IDs are stored below; storing first
            // would compare against the values just written.
            val homeSceneChange = settings.differsFromHome(homeSceneId, homeContentId)
            val startSceneChanged = settings.differsFromStart(startSceneId, startContentId)
            // Only one report is sent, and a home-scene change takes precedence over a start-scene
            // change.
            if (homeSceneChange) {
                reports.reportInfo(
                    JGOReportEventType.DEBUG_STARTUP,
                    "home_scene changed: ($homeSceneId,$homeContentId)"
                )
            } else if (startSceneChanged) {
                reports.reportInfo(
                    JGOReportEventType.DEBUG_STARTUP,
                    "start_scene changed: ($startSceneId,$startContentId)"
                )
            }
            settings.setHomeSceneId(homeSceneId)
            settings.setHomeContentId(homeContentId)
            settings.setStartSceneId(startSceneId)
            settings.setStartContentId(startContentId)
            // The return timeout is overwritten only when the response carries one; a missing
            // value keeps the previous setting.
            body.returnTimeout?.let { returnTimeout ->
                settings.setReturnTimeoutId(returnTimeout)
            }
            settings.setStatusBarTheme(body.statusBarTheme)
            settings.setNavBarTheme(body.navigationBarTheme)
            CallStartupResult(homeSceneChange, startSceneChanged)
        }
    }

    private suspend fun launchHomeWithStartScene() {
        logger.debug("JGOStartupLauncher") { "navToStartScene()" }
        actionQueue.enqueueAction(object : Action {
            override suspend fun execute(context: SdkContext) {
                // The stack is built bottom-up: home scene first, then the start scene if one is
                // stored and it is not the same target as home, then the preloaded launch-URI
                // scene if there is one.
                val boxes = mutableListOf<SceneTarget>()
                val startTarget = SceneData(settings.getHomeSceneId(), settings.getHomeContentId(), null, null)
                boxes.add(startTarget)
                val startScene = settings.getStartSceneId()
                if (startScene != null) {
                    val homeTarget =
                        SceneData(startScene, settings.getStartContentId(), null, null)
                    if (!homeTarget.isSameTarget(startTarget)) {
                        boxes.add(homeTarget)
                    }
                }
                preloadLaunchUriScene()?.let { boxes.add(it) }
                // The join on the action's scope waits until this action has run, so the caller
                // returns only after navigation has been attempted.
                runWithRetryPrompt { context.sceneStack.runBoxes(boxes, context, JGOCauseType.CT_SERVER) }
            }

            override fun toString() = "navToStartScene"
        }).scope.join()
    }

    /**
     * Cancellation is rethrown at every level so it is never treated as a failure. A first failure
     * is retried once silently; a second is reported as FATAL and the user is asked to retry.
     */
    private suspend fun <T> runWithRetryPrompt(block: suspend () -> T): T? {
        logger.debug("JGOStartupLauncher") { "runWithRetryPrompt()" }
        return try {
            block()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (firstError: Throwable) {
            try {
                logger.debug("JGOStartupLauncher") { "runWithRetryPrompt(): $firstError" }
                block()
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (e: Throwable) {
                logger.reportError(JGOLogger.ReportedError.Severity.FATAL, e)
                try {
                    val retry = dialogs.await(
                        JGODialog.Confirm(
                            if (e is JGONetworkError) e.explanation else "Unexpected error, please try again later.",
                            "Try again",
                            "Cancel",
                            "Launch Failed"
                        )
                    )
                    // "Try again" recurses, so each retry again gets one silent attempt before the
                    // next prompt; "Cancel" or a cancelled dialog enqueues PauseCalrerenAction and
                    // returns null.
                    if (retry) {
                        runWithRetryPrompt(block)
                    } else {
                        actionQueue.enqueueAction(PauseCalrerenAction())
                        null
                    }
                } catch (cancel: CancellationException) {
                    actionQueue.enqueueAction(PauseCalrerenAction())
                    null
                }
            }
        }
    }

    fun startupAndHandlePreviews() {
        executor.launchInBackground {
            startupAndLaunchRootSceneIfNeeded().join()
            startupJob.complete(Unit)
        }
    }

    fun startupAndLaunchRootSceneIfNeeded(): Job {
        // Only the trailing run of entries with a null or unstored scene is dropped, and index 0
        // is kept. For example, [A, B missing, C missing] becomes [A], while [A, B missing, C] is
        // unchanged.
        val validStack = sceneStack.sceneStack.withIndex().toList()
            .dropLastWhile { (index, item) ->
                // The bottom entry is always kept, even when its scene is not available
                val sceneId = item.sceneId
                index > 0 && (sceneId == null || !sceneRepository.hasScene(sceneId))
            }
            .map { it.value }
        logger.debug("JGOStartupLauncher") { "startupAndLaunchRootSceneIfNeeded()" }
        val endedOnValidScene = validStack.isNotEmpty()
        // Because index 0 is kept, the list is empty only when the persisted stack was empty, and
        // only then is the full fetch-and-launch path used.
        if (!endedOnValidScene) {
            return executor.launchInBackground(scope) { fetchStartupThenLaunchStartScene() }
        } else {
            val realEndTarget = validStack.last()
            reports.onSceneViewed(realEndTarget)
            logger.debug("JGOStartupLauncher") { "launchRootSceneIfNeeded($validStack)" }
            // If a scene is on screen and matches the restored top, three steps are tried in
            // order: URI root replacement, URI push, then the home timeout. The scene's
            // dependencies are prefetched only if none of them navigates; a mismatch navigates
            // nothing here.
            val scene = sceneRoot.currentScene
            if (scene != null){
                if (realEndTarget.isSameTarget(
                        SceneData(
                            scene.sceneId,
                            scene.contentId,
                            null,
                            null
                        )
                    )
                ) {
                    logger.verbose("JGOStartupLauncher") {
                        "......EQUALS TO ROOT_SCENE > check uri & nav-data now"
                    }
                    if (!launchUriHandler.replaceRootSceneFromUrl()
                        && !launchUriHandler.pushSceneIfChanged()
                        && !homeSceneTimeout.navToHomeIfTimeoutExceeded()
                    ) {
                        scenePrefetchQueue.addSceneDependencies(scene)
                    }
                }
            }else{
                // With no scene on screen and no home-timeout navigation, pending actions are
                // dropped and the restored stack, plus any pending launch-URI target on top, is
                // run as an app launch.
                if(!homeSceneTimeout.navToHomeIfTimeoutExceeded()) {
                    val pendingUrlTarget = launchUriHandler.getNavToSceneParams()
                    val list = pendingUrlTarget?.let { validStack + it } ?: validStack
                    actionQueue.clear()
                    actionQueue.enqueueAction(object : Action {
                        override suspend fun execute(context: SdkContext) {
                            context.sceneStack.runBoxes(
                                list,
                                context,
                                JGOCauseType.CT_APP_LAUNCH
                            )
                        }
                    })
                }
            }
            // Both valid-stack branches then refetch startup in the background and relaunch only
            // if the home or start scene changed.
            return executor.launchInBackground(scope) { fetchStartupThenLaunchStartSceneIfChanged() }
        }
    }

    override fun onAllViewsStopped() {
        // Cancelling the shared job stops any startup fetch or launch still running.
        scope.cancel(CancellationException("onAllViewsStopped()"))
    }

    override fun onClearAppData() {
        scope.cancel(CancellationException("onAllViewsStopped()"))
    }

    /**
     * Holds whether the response's home and start scene/content IDs differed from the stored
     * settings before fetchStartup overwrote them.
     */
    data class CallStartupResult(
        val homeSceneChanged: Boolean,
        val startSceneChanged: Boolean
    )

    companion object
}
