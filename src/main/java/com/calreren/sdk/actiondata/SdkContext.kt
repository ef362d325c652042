/*
 * Holds the runtime services that actions use, and is passed into each action's execute call;
 * ShowSpinnerAction, for example, reads only the loading overlay holder from it. Every stored
 * property is a read-only reference set once at construction, and no parameter has a default, so
 * every argument must be supplied. Several imports are renamed, so a property's name or declared
 * type often differs from the class behind it: SceneStack is BoxRuntime, TaskScheduler is
 * JGOSceneNavigator, JGOSystemSettings is AvailabilityChecker, BundledMedia is
 * JGOCachePathResolver, and locale holds a PhoneNumberFormatter. JGOServerSettings and
 * JGODeviceSettings both rename SettingsRepository, so the compiler cannot catch the two settings
 * arguments being swapped, and callers must keep their positional order.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.JGOIntents
import com.calreren.sdk.assets.JGOCachePathResolver as BundledMedia
import com.calreren.sdk.box.JGOAnimator
import com.calreren.sdk.box.JGOAudio
import com.calreren.sdk.box.JGOFormSubmitter
import com.calreren.sdk.box.JGOSceneAudioMonitor
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.JGOActionQueue
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.infra.ResourceLoader as JGOFileSystem
import com.calreren.sdk.infra.JGOLaunchUriHandler
import com.calreren.sdk.infra.JGOLifecycle
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.infra.JGOSession
import com.calreren.sdk.infra.AvailabilityChecker as JGOSystemSettings
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.infra.PermissionRequester as PermissionPrompts
import com.calreren.sdk.infra.BoxRuntime as SceneStack
import com.calreren.sdk.infra.SdkEventHub
import com.calreren.sdk.monitor.JGOSceneExpirationMonitor
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.network.JGOEagerFileCache
import com.calreren.sdk.network.JGOEventSourceMonitor
import com.calreren.sdk.network.JGOHttp
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.network.JGOSceneDownloader
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.SettingsRepository as JGODeviceSettings
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.persistent.SettingsRepository as JGOServerSettings
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.span.JGOSpan
import com.calreren.sdk.ui.ActiveBoxTracker
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.ui.tasks.JGORootSceneRenderer
import com.calreren.sdk.ui.tasks.JGOTrayRenderer
import com.calreren.sdk.ui.tasks.JGOSceneNavigator as TaskScheduler
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.Base64Codec

// this is the interface between action data models and the runtime executor
class SdkContext(
    val appDelegate: AppDelegate,
    val logger: JGOLogger,
    val timeSource: Clock,
    val locale: PhoneNumberFormatter,
    val localeSettings: LocaleManager,
    val propertyManager: JGOPropertyManager,
    val session: JGOSession,
    val actionQueue: JGOActionQueue,
    val variableRepository: JGOVariableRepository,
    val sdkEvents: SdkEventHub,
    val sceneStack: SceneStack,
    val loading: OverlayStateHolder,
    val brightness: ActiveBoxTracker,
    val dialogs: JGODialogs,
    val serverSettings: JGOServerSettings,
    deviceSettings: JGODeviceSettings,
    val report: JGOReports,
    val eagerFileCache: JGOEagerFileCache,
    val bundledMedia: BundledMedia,
    val variableMonitor: JGOVariableMonitor,
    val networkQueue: JGONetworkQueue,
    http: JGOHttp,
    val sceneDownloader: JGOSceneDownloader,
    val tray: JGOTray,
    val sceneRoot: JGOSceneRoot,
    val launchUriHandler: JGOLaunchUriHandler,
    val appPermissions: JGOAppPermissions,
    val permissionPrompts: PermissionPrompts,
    val systemSettings: JGOSystemSettings,
    val sceneRepository: JGOSceneRepository,
    val sceneExpirationMonitor: JGOSceneExpirationMonitor,
    val actionParser: DataModelInflater,
    val executor: JGOExecutor,
    val trayRenderer: JGOTrayRenderer,
    val taskScheduler: TaskScheduler,
    val rootSceneRenderer: JGORootSceneRenderer,
    val lifecycle: JGOLifecycle,
    val json: JGOJsonSerialization,
    val intents: JGOIntents,
    val formSubmitter: JGOFormSubmitter,
    val base64: Base64Codec,
    val typeConverter: TypeConverter,
    val audio: JGOAudio,
    fileSystem: JGOFileSystem,
    val spanParser: JGOSpan,
    val animator: JGOAnimator,
    val eventSourceMonitor: JGOEventSourceMonitor,
    val sceneAudioMonitor: JGOSceneAudioMonitor,
)

/**
 * ActionContext is only another name for SdkContext, not a separate type, so code written against
 * it receives the same instance that actions get in execute.
 */
typealias ActionContext = SdkContext
/**
 * Like ActionContext, this prefixed alias gives SdkContext no distinct identity; an is-check
 * against it matches any SdkContext.
 */
typealias JGOActionContext = SdkContext

/**
 * This name also resolves to SdkContext, so a value typed as ActionHandlers is interchangeable
 * with the two aliases above.
 */
typealias ActionHandlers = SdkContext
