/*
 * Replaces the root scene: it resolves a renderable scene template, records a scene-change report,
 * then builds and installs the new scene on the default dispatcher. renderRootScene is the entry
 * point; it calls getReadyTemplate, pauses the expiration monitor and background image downloads,
 * tears down the tray's root scene and hands off to executeInBackground. That method constructs
 * the scene, installs it with its view model on the shared scene root, and reports the view. When
 * neither launch-URI call returns true, it also resets launch state, schedules the paused work to
 * resume and queues prefetching. A coroutine that starts after one second shows a loading
 * indicator on slow renders and is always cancelled when rendering ends.
 */
package com.calreren.sdk.ui.tasks

import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.assets.JGOAssetPreloader
import com.calreren.sdk.box.BoxDependencies
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.ViewportVariables
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.JGOLaunchUriHandler
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.infra.JGOSceneStackItem
import com.calreren.sdk.infra.BoxRuntime as SceneStack
import com.calreren.sdk.infra.getTopItem
import com.calreren.sdk.monitor.JGOSceneExpirationMonitor
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.network.JGOBackgroundImageDownloader
import com.calreren.sdk.network.JGOSceneDownloader
import com.calreren.sdk.network.JGOScenePrefetchQueue
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.persistent.PersistentAppState
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.ActiveBoxTracker
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.ui.RootSceneViewModel
import com.calreren.sdk.ui.SystemBarTheme
import java.util.HashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Only renderRootScene and getReadyTemplate are public, and renderRootScene is the only caller of
 * executeInBackground.
 */
class JGORootSceneRenderer(
    private val logger: JGOLogger,
    private val boxDependencies: BoxDependencies,
    private val executor: JGOExecutor,
    private val sceneStack: SceneStack,
    private val sceneExpirationMonitor: JGOSceneExpirationMonitor,
    private val variableMonitor: JGOVariableMonitor,
    private val reports: JGOReports,
    private val assetPreloader: JGOAssetPreloader,
    private val loadingIndicator: OverlayStateHolder,
    private val brightness: ActiveBoxTracker,
    private val tray: JGOTray,
    private val sceneRoot: JGOSceneRoot,
    private val sceneRepository: JGOSceneRepository,
    private val backgroundImageDownloader: JGOBackgroundImageDownloader,
    private val launchUriHandler: JGOLaunchUriHandler,
    private val contentSettings: SettingsRepository,
    private val propertyManager: JGOPropertyManager,
    private val scenePrefetchQueue: JGOScenePrefetchQueue,
    private val rootLayoutSpec: ViewportVariables,
    private val sceneDownloader: JGOSceneDownloader,
) {
    // Note: must be called with threads.background()
    private suspend fun executeInBackground(
        sceneData: SceneTarget,
        transition: JGOTransition,
        template: JGOSceneTemplate,
    ): JGOScene {
        // Read before changeRootScene, so it compares the outgoing scene with the target: outgoing
        // A and target A gives false, which keeps the monitor's template sets; outgoing A and
        // target B gives true, which clears them.
        val shouldClearExpireMonitors = sceneRoot.currentScene?.templateId != sceneData.sceneId
        boxDependencies.timeSource.elapsedRealtime()

        // Saved instance state is restored only when the target is a stack item; a fresh target
        // starts with an empty map.
        val scene =
            JGOScene(
                template = template,
                id = template.sceneId,
                contentId = sceneData.contentId,
                context = boxDependencies,
                parent = rootLayoutSpec,
                instanceStates =
                    (sceneData as? JGOSceneStackItem)?.savedInstanceState ?: mapOf(),
                valueModel = sceneData.params,
            )

        // Preloading runs before the loading overlay is cleared, so the overlay stays up while
        // assets load.
        assetPreloader.preload(scene)
        loadingIndicator.clear()

        // detach view cycle from their previous parent view controllers
        scene.detach()

        // The box lookup below uses !!, so a scene whose box is not a view model throws here.
        val currentScene = sceneRoot.currentScene
        // There is no outgoing scene on the first render, so nothing is removed from the
        // brightness tracker.
        if (currentScene != null) {
            // Stop tracking the brightness of the scene being replaced
            brightness.removeBox(currentScene)
        }

        // create the view model with parameters provided by the scene template
        val viewModel =
            RootSceneViewModel(
                templateId = scene.templateId,
                contentId = scene.contentId,
                rootBox = scene.box.asRootViewModel()!!,
                transition = transition,
                orientationLock = template.orientationLock,
                statusBarThemeValue =
                    scene.template?.statusBarTheme
                        ?: contentSettings.statusBarTheme
                        ?: propertyManager.activeProperty.statusBarTheme
                        ?: SystemBarTheme.LIGHT,
                navigationBarThemeValue =
                    scene.template?.navigationBarTheme
                        ?: contentSettings.navBarTheme
                        ?: propertyManager.activeProperty.navigationBarTheme
                        ?: SystemBarTheme.LIGHT,
                onLayoutCreated = { scene.reportLoadTime(false) },
            )
        // Both status and navigation bar themes fall back in order: template, content settings,
        // active property, then LIGHT.
        sceneRoot.changeRootScene(scene = scene, viewModel = viewModel)

        // The sets are cleared after the new scene is installed, so tracking starts fresh for a
        // different template.
        if (shouldClearExpireMonitors) {
            sceneExpirationMonitor.handledTemplateIds.clear()
            sceneExpirationMonitor.missingTemplateSceneIds.clear()
        }

        val sceneViewEntry = SceneData(scene.templateId, scene.contentId, transition, null)

        // The report entry has no fourth field, and the new content is marked as read right after
        // the report.
        reports.onSceneViewed(sceneViewEntry)
        variableMonitor.setContentReadState(scene.contentId, true)

        // Short-circuit: pushSceneIfChanged is not called when replaceRootSceneFromUrl returns
        // true, and the block below runs only when both return false.
        if (
            !launchUriHandler.replaceRootSceneFromUrl() && !launchUriHandler.pushSceneIfChanged()
        ) {
            // The params are kept only while the current template matches their "sceneId" entry;
            // with no match or no parsable id they are dropped.
            if (
                launchUriHandler.uriSchemeParams.isNotEmpty() &&
                    launchUriHandler.sceneRoot.currentScene?.templateId !=
                        JGOSceneId.createOrNull(launchUriHandler.uriSchemeParams["sceneId"] as String?)
            ) {
                // Only apply the uriSchemeParams during the scene that it
                // was intended
                launchUriHandler.uriSchemeParams.clear()
            }

            // The saved push navigation is reset only when both the template and the content id
            // match the start values.
            if (
                scene.templateId == contentSettings.getStartSceneId() &&
                    scene.contentId == contentSettings.getStartContentId()
            ) {
                // If we are returning to the start content/scene, clear the saved scene state
                contentSettings.setPushNavigation(null, null, null)
            }

            // This is the only place that resumes the monitor and downloads paused in
            // renderRootScene.
            executor.launchInBackground {
                // Run shortly after the scene change
                delay(100)

                sceneExpirationMonitor.restartExpirationMonitor()
                // The flag guards startDownloads so downloads restart only if they were paused.
                if (backgroundImageDownloader.stopped) {
                    backgroundImageDownloader.stopped = false
                    backgroundImageDownloader.startDownloads()
                }
            }

            // Prefetch dependencies are queued synchronously, before the delayed task runs.
            scenePrefetchQueue.addSceneDependencies(scene)
        }

        return scene
    }

    /**
     * Returns a cached template when the dependency analyzer says it can render; otherwise it
     * fetches it. A null id fails at once without touching the repository.
     */
    suspend fun getReadyTemplate(templateId: JGOSceneId?): Result<JGOSceneTemplate> {
        if (templateId == null) {
            return Result.failure(NullPointerException("templateId is null"))
        }

        val template = sceneRepository.retrieveForActiveProperty(templateId)
        // The analyzer is called with a new empty list on each call.
        if (
            template != null &&
            sceneDownloader.dependencyAnalyzer.isReadyToRender(template, arrayListOf())
        ) {
            return Result.success(template)
        }

        // Cancel pending downloads and fetch the template directly
        sceneDownloader.cancelRequests(
            CancellationException("JGOSceneDownloader.cancelRequests()")
        )
        // The downloader's Result, failure included, is returned unchanged.
        return sceneDownloader.fetchSceneForRendering(templateId)
    }

    suspend fun renderRootScene(
        sceneData: SceneTarget,
        transition: JGOTransition,
        button: JGOBox?,
        causeType: JGOCauseType,
    ): JGOScene? {
        // If rendering finishes within 1000 ms, this job is cancelled during delay and no
        // indicator appears; otherwise it pushes one and yields until it is cancelled.
        val slowLoadIndicator = executor.backgroundScope.launch {
            delay(1 * 1000L)
            val indicator = loadingIndicator.push()
            try {
                while (isActive) {
                    yield()
                }
            } finally {
                // Runs on cancellation, so the pushed indicator is always removed.
                indicator.cancel()
            }
        }

        // The finally block cancels the indicator job on every exit: success, null return or
        // exception.
        try {
            val templateResult = getReadyTemplate(sceneData.sceneId)
            // A failed template lookup returns null before any monitor, downloader or tray state
            // is changed.
            templateResult.exceptionOrNull()?.let {
                logger.warn("JGORootSceneRenderer", it) { "renderRootScene($sceneData): Failed to fetch template" }
                return null
            }
            // This cannot throw, because a failure has already returned above.
            val template = templateResult.getOrThrow()

            // We are now actively rendering assets and taking down the old scene
            // tell the monitor to stop tracking potentially outdated expiration source content.
            // After the scene is in place we'll start tracking again if applicable
            sceneExpirationMonitor.stopExpirationMonitor()
            // The flag is checked and reset in the delayed task of executeInBackground.
            backgroundImageDownloader.stopped = true

            // The current top of the stack is the origination scene for reporting
            tray.destroyRootScene()
            // This is read after the tray teardown and before the new scene is installed, so it
            // names the scene being left.
            val originationScene = sceneStack.getTopItem()

            val details = HashMap<String, String>()
            // The button entry has the form "<templateId>:<name>"; a null button omits the key.
            button?.let { details["button"] = "${it.params.scene.templateId}:${it.name}" }
            details["how"] = JGOCauseType.toWireName(causeType)
            // The "from" key is present only when the stack has a top item, with a null name
            // written as an empty string.
            originationScene?.let { details["from"] = it.name ?: "" }
            details["to"] = sceneData.name ?: ""
            reports.reportInfoWithEntries(
                type = JGOReportEventType.SCENE_CHANGE,
                description = "from (${originationScene?.name}) to (${sceneData.name})",
                optionalEntries = details,
            )

            // The suspending result of executeInBackground is this method's return value.
            return withContext(executor.threads.defaultDispatcher) {
                executeInBackground(sceneData, transition, template)
            }
        } finally {
            slowLoadIndicator.cancel(CancellationException("Finished rendering", null))
        }
    }

    companion object
}
