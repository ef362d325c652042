/*
 * Drives the SDK through app and view lifecycle events. Construction registers fixed instance
 * variables and starts a loop that keeps currentTime fresh. Each view callback updates
 * InteractionState flags and publishes an event to JGOAppCycleListener observers through the small
 * Subscribable wrappers at the end. resetCalreren tears down scenes and repositories and
 * repopulates environment variables, and restartApp reinitializes and relaunches when a view is
 * started. changeProperty chains a save, a reset, the new property settings and a restart, all
 * while a loading overlay handle is held.
 */
package com.calreren.sdk.infra

import app.JGOApp
import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.network.JGOFencesDownloader
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.network.JGOStartupLauncher
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.persistent.JGOPersistentStoreLoader
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.platform.JGOTargetPlatform
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReportUploader
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.Subscribable
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.observe2
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import com.calreren.sdk.network.PreviewConfig

/**
 * Only app, networkQueue, uuid and timeSource are used during construction and are not kept as
 * properties; all other dependencies are held for the lifecycle methods.
 */
class JGOLifecycle(
    app: JGOApp,
    val platform: DeviceInfoProvider2,
    private val lifecycleEvents: AppCycleObservable,
    private val reports: JGOReports,
    private val reportUploader: JGOReportUploader,
    private val logger: JGOLogger,
    private val propertyManager: JGOPropertyManager,
    private val startupLauncher: JGOStartupLauncher,
    private val interactionState: InteractionState,
    private val variableRepository: JGOVariableRepository,
    private val storeLoader: JGOPersistentStoreLoader,
    private val settings: SettingsRepository,
    private val loading: OverlayStateHolder,
    private val uriHandler: JGOLaunchUriHandler,
    val sceneRoot: JGOSceneRoot,
    private val tray: JGOTray,
    val sceneRepository: JGOSceneRepository,
    networkQueue: JGONetworkQueue,
    private val executor: JGOExecutor,
    private val sceneGlobals: SceneGlobals,
    private val fencesDownloader: JGOFencesDownloader,
    uuid: JGOUuid,
    timeSource: Clock,
    private val preview: PreviewConfig
) {
    /**
     * Created once here with the construction-time clock value; the background loop in init keeps
     * overwriting it.
     */
    val currentTime: Variable<*> = variableRepository.createInstanceVariable(
        "currentTime",
        JGOVariableValueType.DateType,
        timeSource.toTimestamp()
    )

    /**
     * Chooses the branch in onViewStarted and onViewStopped: background handling only touches the
     * report uploader, while the other branch runs full startup or persistence. onViewStarted
     * clears it once it has seen it set.
     */
    var isInBackground: Boolean = false

    init {
        // A network-level reset saves the persistent stores, because it passes true, and then
        // relaunches with freshly populated variables.
        networkQueue.resetEvents.observe2 {
            resetCalreren(true)
            restartApp()
        }

        // Keeps sms_keyword in step with the active property; the ?. call does nothing when the
        // repository currently has no such variable.
        propertyManager.propertyChanges.observe2 {
            variableRepository.getVariable("sms_keyword")?.setValue(it.smsKeyword, true, true)
        }

        // These instance variables are created only in this constructor, unlike the environment
        // variables, which populateVariables recreates on every reset and initialize.
        variableRepository.createInstanceVariable(
            "isCalrerenPlayer",
            JGOVariableValueType.BooleanType,
            app.isCalrerenPlayer
        )
        variableRepository.createInstanceVariable(
            "platform",
            JGOVariableValueType.StringType,
            platform.targetPlatform.value
        )
        variableRepository.createInstanceVariable(
            "platformVersion",
            JGOVariableValueType.StringType,
            platform.getVersion()
        )
        variableRepository.createInstanceVariable(
            "buildVersion",
            JGOVariableValueType.StringType,
            platform.appVersion
        )
        variableRepository.createInstanceVariable(
            "device_token",
            JGOVariableValueType.StringType,
            uuid.getShortUuid()
        )
        // True only on the IOS target platform; every other platform gets false.
        variableRepository.createInstanceVariable(
            "use_apple_maps",
            JGOVariableValueType.BooleanType,
            platform.targetPlatform == JGOTargetPlatform.IOS
        )

        // keeps the currentTime variable up to date while the scope is active
        executor.launchInBackground {
            // Exits when the launching scope is cancelled; delay is also a cancellation point.
            // With a 66 ms pause the value is refreshed about 15 times a second (1000 / 66 ≈
            // 15.2).
            while (isActive) {
                currentTime.setValue(timeSource.toTimestamp(), true, true)
                delay(66)
            }
        }
    }

    suspend fun changeProperty(
        targetProperty: JGOProperty,
        sceneId: JGOSceneId?,
        contentId: JGOContentId?
    ): Boolean {
        val oldPropertyCode = propertyManager.activePropertyCode
        val newPropertyCode = targetProperty.propertyCode
        // Choosing the property that is already active returns false with no logging, saving or
        // reset.
        if (newPropertyCode == oldPropertyCode) {
            return false
        }
        // The overlay handle is released in finally, so a failure anywhere in the switch still
        // removes the loading state.
        val lockHandle = loading.push()
        try {
            val message = "change to: $newPropertyCode, restart: true, sceneId: $sceneId, " +
                    "contenId: $contentId"
            logger.debug("JGOLifecycle", null) { message }
            reports.reportInfo(JGOReportEventType.DEBUG_GENERIC_INFO, message)
            settings.saveAll()

            // These three settings are read before clearSession and reset, then written back
            // below, so server, debug flag and last location survive the property switch.
            val macAddress = settings.getJpSettingsServer()
            val isDebug = settings.isJpSettingsDebug()
            val location = settings.getLastLocation()

            settings.clearSession()
            // Stores are saved here, which is why resetCalreren is called with false and does not
            // save them again.
            storeLoader.saveAll()

            // resetCalreren tears down the root scene and tray, so it runs on the foreground
            // dispatcher rather than the calling coroutine's context.
            withContext(executor.foregroundDispatcher) {
                resetCalreren(false)
            }

            // The new property code goes into settings before restartApp. initialize then runs
            // populateVariables, which reads these settings, so the recreated variables reflect
            // the new property.
            settings.setJpSettingsSite(newPropertyCode)
            propertyManager.activeProperty = targetProperty
            settings.overrideAppId = null
            settings.setJpSettingsServer(macAddress)
            settings.jpSettingsDebug = isDebug
            location?.let { settings.updateLocation(it) }
            // Records the requested scene and content together with the new property's raw code,
            // so the restart can navigate there.
            settings.setPushNavigation(sceneId, contentId, newPropertyCode.rawValue)
            // Persists the restored and new values before the restart reads them.
            settings.saveAll()

            withContext(executor.foregroundDispatcher) {
                restartApp()
            }
        } finally {
            lockHandle.cancel()
        }
        return true
    }

    /**
     * When apiResetRequired is true, the persistent stores are also saved. The network reset
     * observer and the version upgrade path pass true; changeProperty passes false.
     */
    fun resetCalreren(apiResetRequired: Boolean) {
        logger.debug("JGOLifecycle", null) { "resetCalreren()" }
        reports.reportInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "resetCalreren")

        // Listeners get onClearAppData before the root scene, tray and repositories are torn down.
        lifecycleEvents.observers.publish(ClearAppDataObserver())

        sceneRoot.destroyRootScene()
        tray.destroyRootScene()

        uriHandler.reset()

        sceneRepository.reset()
        sceneGlobals.reset()
        // Wipes the variable values; environment variables are recreated just below, so scenes
        // built afterward can still find them.
        variableRepository.reset()

        if (apiResetRequired) {
            storeLoader.saveAll()
        }

        populateVariables(variableRepository)

        // populateVariables does not create isTablet, so this only takes effect when the
        // repository already holds that variable.
        variableRepository.getVariable("isTablet")?.setValue(platform.isTablet, true, true)
    }

    /**
     * Synchronized on this instance, so overlapping calls from onAppCreated and restartApp cannot
     * interleave the clear, repopulate and reload steps. AppStarted is published only after the
     * store has been reloaded.
     */
    @Synchronized
    fun initialize() {
        variableRepository.clearVariables()

        populateVariables(variableRepository)
        variableRepository.getVariable("isTablet")?.setValue(platform.isTablet, true, true)

        sceneRepository.templates.clear()

        storeLoader.reload()

        lifecycleEvents.observers.publish(AppStartedObserver())
    }

    /**
     * Runs initialize first, then compares the stored installed version with the current app
     * version and fully resets when the stored one is older.
     */
    fun onAppCreated() {
        logger.debug("JGOLifecycle", null) { "init()" }
        initialize()
        val lastAppVersion = settings.versionInstalled
        // Versions compare part by part, numerically where possible; a null or empty stored
        // version skips the reset.
        if (!lastAppVersion.isNullOrEmpty() && isOlderVersion(lastAppVersion, platform.appVersion)) {
            resetCalreren(true)
        }
    }

    fun onViewCreated() {
        logger.debug("JGOLifecycle", null) { "onViewCreated()" }
        // The viewCreated flag is set before observers are notified, so listeners see the new
        // state.
        interactionState.viewCreated = true
        lifecycleEvents.observers.publish(ViewCreatedObserver())
    }

    fun onViewDestroyed() {
        logger.debug("JGOLifecycle", null) { "onViewDestroyed()" }
        interactionState.viewCreated = false
        lifecycleEvents.observers.publish(ViewDestroyedObserver())
        // Unlike resetCalreren, this destroys only the root scene; tray and repositories stay
        // intact.
        sceneRoot.destroyRootScene()
    }

    fun onViewPaused() {
        logger.debug("JGOLifecycle", null) { "onViewPaused()" }
        // Marks interaction inactive, so a restartApp during the pause skips resumeContent. The
        // session is cleared and the loading overlay emptied, so no spinner outlives the pause.
        interactionState.state.value = false
        settings.clearSession()
        lifecycleEvents.observers.publish(ViewPausedObserver())
        loading.clear()
    }

    fun onViewResumed() {
        logger.debug("JGOLifecycle", null) { "onViewResumed()" }
        // Publishes ViewResumed and then ContentResumed through resumeContent, leaving
        // contentStarted true.
        interactionState.state.value = true
        lifecycleEvents.observers.publish(ViewResumedObserver())
        resumeContent()
    }

    fun onViewStarted() {
        // started is set before startup runs, and restartApp checks it to decide whether to
        // relaunch.
        interactionState.started = true
        logger.debug("JGOLifecycle", null) { "onViewStarted()" }
        lifecycleEvents.observers.publish(ViewStartedObserver())

        // Coming back from the background only triggers a report upload. Otherwise this is a start
        // that launches content: preview mode uses preview startup and skips fences, while normal
        // mode launches the root scene and starts fetching fences.
        if (isInBackground) {
            isInBackground = false
            reportUploader.maybeUpload()
        } else {
            if (preview.enabled) {
                startupLauncher.startupAndHandlePreviews()
            } else {
                startupLauncher.startupAndLaunchRootSceneIfNeeded()
                fencesDownloader.startFetchingFencesIfNeeded()
            }
        }
    }

    fun onViewStopped() {
        interactionState.started = false
        logger.debug("JGOLifecycle", null) { "onViewStopped()" }
        lifecycleEvents.observers.publish(ViewStoppedObserver())

        // In the background, only the uploader is told. Otherwise settings and stores are
        // persisted, AllViewsStopped is published and contentStarted is cleared.
        if (isInBackground) {
            reportUploader.onAllViewsStopped()
        } else {
            logger.debug("JGOLifecycle", null) { "onAllViewsStopped()" }
            reports.reportInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "pauseCalreren")

            settings.saveAll()

            storeLoader.saveAll()

            lifecycleEvents.observers.publish(AllViewsStoppedObserver())
            interactionState.contentStarted = false
        }
    }

    /**
     * Values are read from settings and the active property at call time, so each reset or
     * initialize reflects the current settings. Only locale is created enabled.
     */
    fun populateVariables(repository: JGOVariableRepository) {
        repository.createEnvironmentVariable(
            "locale",
            JGOVariableValueType.StringType,
            value = null,
            enabled = true
        )
        repository.createEnvironmentVariable(
            "language_code",
            JGOVariableValueType.StringType,
            value = null,
            enabled = false
        )

        repository.createEnvironmentVariable(
            "country_code",
            JGOVariableValueType.StringType,
            value = null,
            enabled = false
        )

        // Inside this block, the getters such as getContentProperty and getHomeSceneId resolve on
        // settings.
        with(settings) {
            repository.createEnvironmentVariable(
                "property",
                JGOVariableValueType.StringType,
                value = getContentProperty(),
                enabled = false
            )
            // The scene and content ids are unwrapped with ?., so an absent id creates the
            // variable with a null value.
            repository.createEnvironmentVariable(
                "homeSceneId",
                JGOVariableValueType.StringType,
                value = getHomeSceneId()?.value,
                enabled = false
            )
            repository.createEnvironmentVariable(
                "homeContentId",
                JGOVariableValueType.StringType,
                value = getHomeContentId()?.id,
                enabled = false
            )
            repository.createEnvironmentVariable(
                "startSceneId",
                JGOVariableValueType.StringType,
                value = getStartSceneId()?.value,
                enabled = false
            )
            repository.createEnvironmentVariable(
                "startContentId",
                JGOVariableValueType.StringType,
                value = getStartContentId()?.id,
                enabled = false
            )
            repository.createEnvironmentVariable(
                "push_service_prompted",
                JGOVariableValueType.BooleanType,
                value = hasPromptedPushPermission(),
                enabled = false
            )
            repository.createEnvironmentVariable(
                "location_service_prompted",
                JGOVariableValueType.BooleanType,
                value = hasPromptedLocationPermission(),
                enabled = false
            )
            repository.createEnvironmentVariable(
                "camera_service_prompted",
                JGOVariableValueType.BooleanType,
                value = hasPromptedCameraPermission(),
                enabled = false
            )
            repository.createEnvironmentVariable(
                "bluetooth_service_prompted",
                JGOVariableValueType.BooleanType,
                value = hasPromptedBluetoothPermission(),
                enabled = false
            )

            // isLongPoll is always recreated as false, whatever value it had before.
            repository.createEnvironmentVariable(
                "isLongPoll",
                JGOVariableValueType.BooleanType,
                value = false,
                enabled = false
            )
            repository.createEnvironmentVariable(
                "beacon_regions",
                JGOVariableValueType.StringType,
                value = getBeaconRegions(),
                enabled = false
            )
            repository.createEnvironmentVariable(
                "in_beacon",
                JGOVariableValueType.NumberType,
                value = getInBeaconId(),
                enabled = false
            )
            // Seeded from the active property; later changes reach it through the propertyChanges
            // observer in init.
            repository.createEnvironmentVariable(
                "sms_keyword",
                JGOVariableValueType.StringType,
                value = propertyManager.activeProperty.smsKeyword,
                enabled = false
            )
        }
    }

    /**
     * Reinitializes, hides the tray and destroys both scenes. Startup and fence fetching run again
     * only if a view is currently started, and content resumes only if interaction is also active.
     */
    private fun restartApp() {
        reports.reportInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "restartApp()")
        initialize()
        tray.setVisible(false)
        sceneRoot.destroyRootScene()
        tray.scene?.destroy()
        if (interactionState.started) {
            startupLauncher.startupAndLaunchRootSceneIfNeeded()
            fencesDownloader.startFetchingFencesIfNeeded()
            if (interactionState.isActive()) {
                resumeContent()
            }
        }
    }

    /**
     * Compares dot-separated parts left to right, with missing parts treated as "0" and numeric
     * parts compared as integers. Example: "1.9" vs "1.10" gives 9 < 10, so true. "2" vs "2.0"
     * pads the first to "0", so every part is equal and the result is false. A non-numeric part
     * such as "0a" vs "0b" falls back to string comparison and gives true.
     */
    private fun isOlderVersion(old: String, new: String): Boolean {
        val a = old.split('.')
        val b = new.split('.')
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i) ?: "0"
            val y = b.getOrNull(i) ?: "0"
            val xn = x.toIntOrNull()
            val yn = y.toIntOrNull()
            // Both parts must parse as integers for a numeric comparison; otherwise "10" vs "9x"
            // compares as strings, and "10" sorts first.
            val c = if (xn != null && yn != null) xn.compareTo(yn) else x.compareTo(y)
            if (c != 0) return c < 0
        }
        return false
    }

    /**
     * The only publisher of ContentResumed; it also sets contentStarted, which onViewStopped
     * clears.
     */
    private fun resumeContent() {
        logger.debug("JGOLifecycle", null) { "startCalreren()" }
        reports.reportInfo(JGOReportEventType.DEBUG_GENERIC_INFO, "startCalreren")
        lifecycleEvents.observers.publish(ContentResumedObserver())
        interactionState.contentStarted = true
    }

    companion object {}

    /**
     * Each wrapper carries one lifecycle event: its subscribe calls the matching
     * JGOAppCycleListener callback on the observer it is given, and observers.publish receives a
     * fresh instance per event.
     */
    class ClearAppDataObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onClearAppData()
        }
    }

    /**
     * Published only at the end of initialize, after the store reload.
     */
    class AppStartedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onAppStarted()
        }
    }

    class ViewCreatedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onViewCreated()
        }
    }

    class ViewDestroyedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onViewDestroyed()
        }
    }

    class ViewPausedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onViewPaused()
        }
    }

    class ViewResumedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onViewResumed()
        }
    }

    class ViewStartedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onViewStarted()
        }
    }

    /**
     * Published on every stop, before the background check decides whether persistence happens.
     */
    class ViewStoppedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onViewStopped()
        }
    }

    class ContentResumedObserver : Subscribable<JGOAppCycleListener> {
        override fun subscribe(observer: JGOAppCycleListener) {
            (observer as JGOAppCycleListener).onContentResumed()
        }
    }
}
