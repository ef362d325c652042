/*
 * Builds the SDK's runtime object graph in one pass: some services are taken ready-made from k and
 * app, and the rest are constructed here, each one receiving instances built earlier in the same
 * init block. Statement order therefore follows dependency order, and Kotlin rejects reading a val
 * before it is assigned. Many properties alias one object: four settings names share one
 * SettingsRepository, and installationMonitor and eventDispatcher share one SdkEventHub. The last
 * steps attach the created extension to actionExtensions and register an ActionHandlers bundle
 * with actionQueue, which hands that bundle almost every service built here.
 */
package com.calreren.sdk.infra

import app.JGOApp
import com.calreren.sdk.JGOIntents
import com.calreren.sdk.actiondata.ActionExtensions
import com.calreren.sdk.actiondata.ActionHandlers
import com.calreren.sdk.android.JGOAndroidHotspotSuggester
import com.calreren.sdk.ui.ViewHost
import com.calreren.sdk.assets.JGOImageSizeLoader as ImageLoader
import com.calreren.sdk.assets.JGOAndroidFontLoader
import com.calreren.sdk.assets.JGOAndroidImageLoader
import com.calreren.sdk.assets.JGOAssetPreloader
import com.calreren.sdk.assets.JGOFontLoader
import com.calreren.sdk.box.GlobalsController
import com.calreren.sdk.android.ui.BoxRenderer
import com.calreren.sdk.box.BoxDependencies
import com.calreren.sdk.box.LoggerContext
import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.box.PersistentKeyCache
import com.calreren.sdk.box.JGOAnimator
import com.calreren.sdk.box.JGOAudio
import com.calreren.sdk.box.JGOFormSubmitter
import com.calreren.sdk.box.JGOPlatformGlobals
import com.calreren.sdk.box.JGOPushInteractor
import com.calreren.sdk.box.JGOSceneAudioMonitor
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.ApiUrlBuilder
import com.calreren.sdk.box.ViewportVariables
import com.calreren.sdk.inspector.JGOAppInspector as Inspector
import com.calreren.sdk.inspector.JGORemoteInspectorExtension as InspectorExtension
import com.calreren.sdk.jslite.ObjectPropertyLookup
import com.calreren.sdk.location.JGOLocationHandler
import com.calreren.sdk.location.fences.JGOGeofences
import com.calreren.sdk.monitor.JGOSceneExpirationMonitor
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.monitor.CurrentTimeProvider
import com.calreren.sdk.network.JGOHotspotSuggestionListener
import com.calreren.sdk.network.JGOBackgroundImageDownloader
import com.calreren.sdk.network.JGOEagerFileCache
import com.calreren.sdk.network.JGOEventSourceMonitor
import com.calreren.sdk.network.JGOFencesDownloader
import com.calreren.sdk.network.JGOFencesTrigger
import com.calreren.sdk.network.JGOHttp
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.network.JGOSceneDependencyAnalyzer
import com.calreren.sdk.network.JGOSceneDownloader
import com.calreren.sdk.network.JGOScenePrefetchQueue
import com.calreren.sdk.network.JGOStartupLauncher
import com.calreren.sdk.network.NetworkInfoProvider
import com.calreren.sdk.network.NetworkDependencies
import com.calreren.sdk.network.JGONetworkHeaders
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.JGOPersistentStoreLoader
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.persistent.KeyValueStore as ModelStore
import com.calreren.sdk.persistent.FenceStore
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.persistent.PersistedVariableStore as VariableStore
import com.calreren.sdk.platform.JGOAndroidWatchMonitor
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOAnalyticsEvents
import com.calreren.sdk.report.JGOReportUploader
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.span.JGOSpan as SpanFactory
import com.calreren.sdk.ui.ActiveBoxTracker
import com.calreren.sdk.ui.JGOAppViewModel
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.ui.LastInteractionTimeTracker
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.ui.tasks.JGORootSceneRenderer
import com.calreren.sdk.ui.tasks.JGOTrayRenderer
import com.calreren.sdk.ui.tasks.JGOSceneNavigator
import com.calreren.sdk.android.AndroidThreads as Dispatcher
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.Base64Codec
import com.calreren.sdk.network.PreviewConfig
import app.expression.ExpressionService
import app.expression.JsLiteParser
import com.calreren.sdk.monitor.ReadFlagResolver
import beacon.BeaconRepository
// The services below appear here under the names this root gives them.
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.PermissionRequester as PermissionPrompts
import com.calreren.sdk.infra.JGOExtensionContext as ExtensionDependencies
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.AvailabilityChecker as SystemSettings
import com.calreren.sdk.infra.SceneEvents
import com.calreren.sdk.infra.SceneContext
import com.calreren.sdk.infra.SdkEventHub
import com.calreren.sdk.infra.JavaScriptDataBuilder

/**
 * Because the constructor is internal, only code in the same module can create this holder, and
 * every property is a read-only val assigned once inside init.
 */
class AppServices2 internal constructor(k: AppServices, app: JGOApp) {
    val application: JGOApp
    val appProperty: JGOProperty
    val logger: JGOLogger
    val clock: Clock
    val platformHost: DeviceInfoProvider
    val dispatcher: Dispatcher
    val propertyManager: JGOPropertyManager
    val executor: JGOExecutor
    val uiBridge: OverlayStateHolder
    val uiState: ActiveBoxTracker
    val dialogs: JGODialogs
    val platformContext: JGOAndroidActivityInteractor
    val interactionState: InteractionState
    val jsonSerialization: JGOJsonSerialization
    val environment: Base64Codec
    val appState: AppCycleObservable
    val networkConnectivity: NetworkInfoProvider
    val primaryStore: SettingsRepository
    val secondaryStore: SettingsRepository
    val settingsStore: SettingsRepository
    val sceneStore: SettingsRepository
    val propertySettings: ApiUrlBuilder
    val stateHolder: BoxRuntime
    val sceneRepository: JGOSceneRepository
    val recordStore: FenceStore
    val variableStore: VariableStore
    val imageResolver: PersistentKeyCache
    val formSubmitter: JGOFormSubmitter
    val deviceInfo: JGOUuid
    val valueModelStore: ModelStore<JGOValueModel>
    val scheduler: TypeConverter
    val variableRepository: JGOVariableRepository
    val variableChanges: CurrentTimeProvider
    val boxTimers: LoggerContext
    val appEnvironment: PhoneNumberFormatter
    val globalVariables: LocaleManager
    val reports: JGOReports
    val intents: JGOIntents
    val sceneRoot: JGOSceneRoot
    val variableBinder: ViewportVariables
    val connectionState: SceneGlobals
    val scriptEngine: ExpressionService
    val installationInfo: JavaScriptDataBuilder
    val tray: JGOTray
    /**
     * Holds the same SdkEventHub instance as eventDispatcher, because it is assigned from that
     * property at the end of the aliasing chain.
     */
    val installationMonitor: SdkEventHub
    val storedRecords: BeaconRepository
    val permissionPrompts: PermissionPrompts
    val systemSettings: SystemSettings
    val appPermissions: JGOAppPermissions
    val animator: JGOAnimator
    val http: JGOHttp
    val fileCache: JGOEagerFileCache
    val actionExtensions: ActionExtensions
    val actionQueue: JGOActionQueue
    val pushInteractor: JGOPushInteractor
    val networkQueue: JGONetworkQueue
    val activityState: SceneEvents
    val variableMonitor: JGOVariableMonitor
    val session: JGOSession
    val fencesDownloader: JGOFencesDownloader
    val imageLoader: ImageLoader
    val backgroundImageDownloader: JGOBackgroundImageDownloader
    val sceneDownloader: JGOSceneDownloader
    val viewHost: BoxRenderer
    val geofences: JGOGeofences
    val locationHandler: JGOLocationHandler
    val homeSceneTimeout: JGOHomeSceneTimeout
    val sceneNavigator: PreviewConfig
    val scenePrefetchQueue: JGOScenePrefetchQueue
    val fontLoader: JGOFontLoader
    val extension: ActionProvider
    val persistentStoreLoader: JGOPersistentStoreLoader
    val reportUploader: JGOReportUploader
    /**
     * Holds the same instance that appViewModel receives as eventHub, so both see one events
     * subject.
     */
    val sceneEventHub: SceneEventHub
    val lifecycle: JGOLifecycle
    val appViewModel: JGOAppViewModel
    val eventDispatcher: SdkEventHub

    init {
        application = app
        appProperty = app.property
        val appLogger = k.logger
        logger = appLogger
        val systemClock = k.clock
        clock = systemClock
        // One IsoDateParser instance is shared by TypeConverter (scheduler) and
        // ExtensionDependencies, so both parse dates with the same object.
        val timeSource = IsoDateParser()
        platformHost = k.preferences
        val androidDispatcher = k.dispatcher
        dispatcher = androidDispatcher
        val globalSettings = k.globalSettings
        // Built from k.globalSettings and app, and passed to most constructors below, so it must
        // stay near the top of init.
        propertyManager = JGOPropertyManager(globalSettings, app)
        executor = JGOExecutor(dispatcher, logger)
        uiBridge = OverlayStateHolder(dispatcher)
        uiState = ActiveBoxTracker()
        dialogs = JGODialogs(executor)
        // sessionStore is not kept as a property, but the same ActionStore instance is given to
        // both ObjectPropertyLookup and JGOActionQueue, so both share its state.
        val sessionStore = ActionStore()
        platformContext = k.platformContext
        interactionState = InteractionState()
        jsonSerialization = JGOJsonSerialization(logger)
        environment = Base64Codec()
        appState = AppCycleObservable()
        networkConnectivity = k.networkConnectivity
        val keyValueStore = k.keyValueStore
        // The one keyValueStore is passed as two separate constructor arguments, so the repository
        // reads and writes through the same store object.
        primaryStore = SettingsRepository(clock, propertyManager, keyValueStore, keyValueStore, app.downloadableMedia)
        // All settings references share the same repository instance.
        secondaryStore = primaryStore
        settingsStore = secondaryStore
        sceneStore = settingsStore
        // Depends on sceneStore, which exists only once the alias chain above has run, so this
        // line cannot move above it.
        propertySettings = ApiUrlBuilder(sceneStore, appProperty)
        val sceneStorage = k.createSceneStorage()
        val imageSource = k.createImageSource()
        // The scene stack comes from k and needs the settings repository, appState and
        // jsonSerialization; it is exposed as stateHolder and reused by reports, the inspector,
        // the lifecycle and the renderers.
        val sceneStack = k.createSceneStack(sceneStore, appState, jsonSerialization)
        stateHolder = sceneStack
        sceneRepository = JGOSceneRepository(logger, sceneStorage, clock, dispatcher, propertyManager)
        recordStore = k.recordStore
        variableStore = k.createVariableStore()
        imageResolver = PersistentKeyCache(propertySettings, imageSource, dispatcher)
        formSubmitter = JGOFormSubmitter(logger)
        deviceInfo = JGOUuid(platformHost, sceneStore, logger)
        // eventDispatcher is assigned here, before its use as installationMonitor further down,
        // and it wraps its own JavaScriptDataBuilder built from propertyManager, deviceInfo and
        // the settings repository passed twice.
        eventDispatcher = SdkEventHub(logger, JavaScriptDataBuilder(propertyManager, deviceInfo, sceneStore, sceneStore))
        valueModelStore = k.createValueModelStore()
        scheduler = TypeConverter(timeSource, logger)
        // variableStore, valueModelStore and scheduler must already be assigned, because this
        // repository is then passed to nearly every variable-aware service below.
        variableRepository = JGOVariableRepository(
            variableStore, valueModelStore, clock, scheduler, logger, dispatcher, propertyManager,
        )
        variableChanges = CurrentTimeProvider(variableRepository, clock)
        boxTimers = LoggerContext(logger, scheduler)
        // defaultEnvironment and appEnvironment are one instance, separate from environment (the
        // Base64 codec).
        val defaultEnvironment = k.appEnvironment
        appEnvironment = defaultEnvironment
        globalVariables = LocaleManager(variableRepository, appEnvironment, globalSettings)
        // The settings repository fills two parameters here, and stateHolder must already exist,
        // so reports can only be built after the scene stack.
        reports = JGOReports(logger, clock, sceneStore, sceneStore, stateHolder, jsonSerialization, dispatcher)
        val intentLauncher = k.createIntentLauncher(propertyManager)
        intents = JGOIntents(intentLauncher, logger, reports, dialogs, executor)
        sceneRoot = JGOSceneRoot(appState, app, logger, variableRepository)
        variableBinder = ViewportVariables(logger, variableRepository)
        connectionState = SceneGlobals(dispatcher)
        val androidApplication = k.androidApplication
        val hotspotSuggester = JGOAndroidHotspotSuggester(androidApplication, logger, executor)
        JGOHotspotSuggestionListener(connectionState, hotspotSuggester, logger)
        // currentTimeProvider is only a second name for variableChanges, so ObjectPropertyLookup
        // and ExpressionService read the same CurrentTimeProvider instance.
        val currentTimeProvider = variableChanges
        val objectPropertyLookup = ObjectPropertyLookup(variableRepository, connectionState, currentTimeProvider, sceneRoot, sessionStore)
        // The expression service gets a new JsLiteParser and a ReadFlagResolver wrapping
        // variableRepository, plus the objectPropertyLookup built just above, which ties scripts
        // to variables, scene globals, sceneRoot and the shared ActionStore.
        scriptEngine = ExpressionService(
            logger, k.fileStore, currentTimeProvider, platformHost, JsLiteParser(), ReadFlagResolver(variableRepository),
            globalVariables, objectPropertyLookup,
        )
        // This builder is a separate instance from the one inside eventDispatcher, although it is
        // constructed with the same four arguments.
        installationInfo = JavaScriptDataBuilder(propertyManager, deviceInfo, sceneStore, sceneStore)
        tray = JGOTray(reports, appState, logger)
        installationMonitor = eventDispatcher
        storedRecords = BeaconRepository(recordStore, logger, propertyManager)
        val androidPermissionPrompts = k.permissionPrompts
        permissionPrompts = androidPermissionPrompts
        // The settings object from k is stored both locally and as systemSettings; the local name
        // is handed to ExtensionDependencies, so both refer to the same instance.
        val androidSystemSettings = k.createSystemSettings(variableRepository, appState, dialogs)
        systemSettings = androidSystemSettings
        // Combines permissionPrompts and systemSettings, so it must follow both assignments;
        // network headers, geofences, the uploader and the handlers all reuse it.
        appPermissions = JGOAppPermissions(logger, variableRepository, sceneStore, permissionPrompts, systemSettings)
        val animationExecutor = k.createAnimationExecutor()
        animator = JGOAnimator(animationExecutor)
        val httpClientProvider = k.createHttpClientProvider()
        http = JGOHttp(logger, httpClientProvider, k.createHttpSettings())
        val mediaCache = k.createMediaCache(http, executor)
        fileCache = JGOEagerFileCache(mediaCache, propertyManager, logger)
        actionExtensions = ActionExtensions()
        // actionExtensions is passed in before any extension exists; its extension property is
        // assigned only near the end of init, once createExtension has returned.
        actionQueue = JGOActionQueue(
            appState, interactionState, executor, logger, dispatcher, actionExtensions, sessionStore,
        )
        pushInteractor = JGOPushInteractor(
            logger, sceneStore, reports, interactionState, executor, dialogs, actionQueue,
        )
        // One NetworkDependencies instance is shared by JGONetworkHeaders and JGONetworkQueue, so
        // both get the same action queue, scene root and permissions.
        val requestDecorator = NetworkDependencies(actionQueue, sceneRoot, sceneStore, sceneStore, appPermissions)
        val deviceCapabilities = JGOAndroidWatchMonitor(androidApplication, logger, executor)
        // requestParameters is later reused by geofences and ExtensionDependencies as well as
        // networkQueue, so all of them build requests from the same header source.
        val requestParameters = JGONetworkHeaders(
            interactionState, sceneStore, sceneStore, propertyManager, deviceInfo, appEnvironment,
            globalVariables, networkConnectivity, platformHost, requestDecorator, clock, appPermissions,
            systemSettings, deviceCapabilities,
        )
        networkQueue = JGONetworkQueue(
            app, logger, http, appState, sceneStore, sceneStore, dialogs, reports, propertySettings,
            jsonSerialization, platformHost, requestDecorator, requestParameters,
        )
        activityState = SceneEvents()
        // The monitor fetches and sends server variables through the network queue.
        variableMonitor = JGOVariableMonitor(
            logger, dialogs, networkQueue, variableRepository, executor, clock, dispatcher,
            interactionState, sceneStore, activityState,
        )
        // session needs variableMonitor, which needs networkQueue, so the session can only exist
        // after the network chain is fully built.
        session = JGOSession(sceneStore, variableMonitor, variableRepository)
        val analyticsEvents = JGOAnalyticsEvents(session, sceneRoot, executor)
        fencesDownloader = JGOFencesDownloader(
            networkQueue, reports, networkConnectivity, logger, appState, session, executor,
        )
        // inspector is not kept as a property; it reaches the extension only through
        // ExtensionDependencies.
        val inspector = Inspector(
            propertyManager, sceneRoot, connectionState, stateHolder, tray, variableMonitor, variableRepository,
            logger, http,
        )
        val imageBackend = k.imageBackend
        imageLoader = JGOAndroidImageLoader(imageResolver, executor, imageBackend)
        val dependencyAnalyzer = JGOSceneDependencyAnalyzer(
            sceneRepository, scriptEngine, propertySettings, scheduler, logger,
        )
        backgroundImageDownloader = JGOBackgroundImageDownloader(
            logger, appState, imageLoader, imageResolver, propertySettings, dependencyAnalyzer, dispatcher, executor,
        )
        sceneDownloader = JGOSceneDownloader(logger, networkQueue, uiBridge, dialogs, sceneRepository, dependencyAnalyzer)
        viewHost = k.viewHost
        val fencesTrigger = JGOFencesTrigger(logger, reports, networkQueue, executor)
        val geofenceManager = k.createGeofenceManager()
        geofences = JGOGeofences(
            appState, fencesTrigger, propertyManager, sceneStore, reports, logger, requestParameters, recordStore,
            geofenceManager, dispatcher, appPermissions, executor, variableRepository, session, fencesDownloader,
        )
        locationHandler = JGOLocationHandler(
            logger, sceneStore, geofences, reports, variableRepository, clock, fencesTrigger,
        )
        homeSceneTimeout = JGOHomeSceneTimeout(sceneStore, stateHolder, actionQueue, clock)
        // One PreviewConfig instance, exposed as sceneNavigator, is shared by the prefetch queue,
        // the expiration monitor, the lifecycle and the extension dependencies.
        sceneNavigator = PreviewConfig()
        scenePrefetchQueue = JGOScenePrefetchQueue(
            logger, appState, sceneRepository, sceneDownloader, backgroundImageDownloader, dependencyAnalyzer,
            executor, dispatcher, sceneNavigator,
        )
        fontLoader = JGOAndroidFontLoader(androidApplication, executor, logger, fileCache)
        // targetPlatform is read once and the same value goes to JGOPlatformGlobals and
        // ExtensionDependencies.
        val targetPlatform = platformHost.targetPlatform
        val platformGlobals = JGOPlatformGlobals(connectionState, targetPlatform)
        // appLogger, systemClock and defaultEnvironment are the same objects as logger, clock and
        // appEnvironment, passed under their local names; the extension is created late because
        // these dependencies include networkQueue, which is built through actionQueue.
        extension = k.createExtension(
            ExtensionDependencies(
                targetPlatform, appLogger, appState, variableRepository, androidPermissionPrompts, appPermissions,
                androidSystemSettings, interactionState, networkQueue, requestParameters, http, session,
                primaryStore, reports, propertyManager, executor, variableMonitor, jsonSerialization, storedRecords,
                connectionState, scheduler, defaultEnvironment, globalVariables, systemClock, timeSource, dialogs,
                fencesDownloader, platformGlobals, analyticsEvents, inspector, sceneNavigator, globalSettings,
            ),
        )
        // The inspector is either the extension itself or one member of an aggregate extension.
        val inspectorExtension = (
            if (extension is InspectorExtension) {
                // An aggregate yields its first InspectorExtension member, e.g. members [A,
                // inspector, B] give that inspector; an aggregate with none gives null, which the
                // nullable cast accepts, and any extension that is neither type makes the cast to
                // JGOAggregateExtension throw ClassCastException.
                extension
            } else {
                (extension as JGOAggregateExtension).extensions.firstOrNull { it is InspectorExtension }
            }
            ) as InspectorExtension?
        val launchUriHandler = JGOLaunchUriHandler(
            logger, actionQueue, sceneStore, app, propertyManager, sceneRoot, variableRepository, jsonSerialization,
            interactionState, inspectorExtension, session,
        )
        val composeSupport = k.createComposeSupport()
        // GlobalsController combines dispatcher, composeSupport, boxTimers, scriptEngine and
        // connectionState, and is handed only to the startup launcher.
        val boxEnvironment = GlobalsController(dispatcher, composeSupport, boxTimers, scriptEngine, connectionState)
        // settingsStore and primaryStore are both passed here but are one repository instance, as
        // is every settings name in this class.
        val startupLauncher = JGOStartupLauncher(
            logger, reports, appState, sceneRepository, executor, actionQueue, dialogs, settingsStore, networkQueue,
            primaryStore, variableMonitor, stateHolder, fileCache, variableRepository, boxEnvironment,
            networkConnectivity, globalVariables, launchUriHandler, homeSceneTimeout, sceneRoot, scenePrefetchQueue,
            sceneDownloader, fontLoader,
        )
        // assetPreloader is used only by rootSceneRenderer, which preloads images and fonts
        // through it.
        val assetPreloader = JGOAssetPreloader(imageLoader, executor, logger, fontLoader, imageResolver)
        // The same loader is stored as persistentStoreLoader and passed to JGOLifecycle and
        // JGOInternalAppSettings.
        val storeLoader = JGOPersistentStoreLoader(
            variableRepository, geofences, storedRecords, variableStore, valueModelStore, recordStore,
        )
        persistentStoreLoader = storeLoader
        // One JGOAudio instance is shared by sceneAudioMonitor and ActionHandlers.
        val audio = JGOAudio(appState, variableRepository)
        val audioPlayer = k.createAudioPlayer()
        val sceneAudioMonitor = JGOSceneAudioMonitor(activityState, appState, audio, audioPlayer, dispatcher)
        val sceneExpirationMonitor = JGOSceneExpirationMonitor(
            logger, appState, interactionState, sceneRoot, actionQueue, tray, sceneRepository, sceneDownloader,
            executor, dispatcher, sceneNavigator,
        )
        // backNavigation is passed only to appViewModel.
        val backNavigation = SceneContext(logger, interactionState, stateHolder, actionQueue, sceneRoot)
        // secondaryStore is the same repository as primaryStore, so the report store and the
        // uploader persist through one settings object.
        val reportStore = k.createReports(secondaryStore, reports, jsonSerialization)
        // primaryStore fills three parameters; the uploader also needs geofences, deviceInfo and
        // systemSettings, so it must follow all of them.
        val uploader = JGOReportUploader(
            logger, platformHost, reports, networkQueue, appState, propertyManager, reportStore, interactionState,
            primaryStore, primaryStore, primaryStore, clock, deviceInfo, geofences, jsonSerialization, executor,
            appEnvironment, dispatcher, systemSettings, appPermissions,
        )
        reportUploader = uploader
        // eventSourceMonitor is not kept as a property and is reachable only through
        // ActionHandlers.
        val eventSourceMonitor = JGOEventSourceMonitor(
            executor, networkQueue, logger, jsonSerialization, variableMonitor, appState, dispatcher,
            propertySettings, activityState,
        )
        // eventHub is kept as sceneEventHub and also given to appViewModel, so both use the same
        // instance.
        val eventHub = SceneEventHub(logger, interactionState, sceneRoot)
        sceneEventHub = eventHub
        val assetSource = k.createAssetSource()
        // One BoxDependencies bundle feeds both rootSceneRenderer and trayRenderer, so root scenes
        // and tray scenes render with the same services.
        val boxRenderer = BoxDependencies(
            application, logger, clock, reports, sceneStore, sceneRepository, variableRepository, imageResolver,
            interactionState, actionExtensions, actionQueue, stateHolder, viewHost, fileCache, assetSource, uiBridge,
            installationInfo, homeSceneTimeout, propertySettings, scriptEngine, animator, jsonSerialization,
            scheduler, dispatcher, executor, variableBinder, connectionState, launchUriHandler, uiState, boxTimers,
            activityState, variableChanges,
        )
        val rootSceneRenderer = JGORootSceneRenderer(
            logger, boxRenderer, executor, stateHolder, sceneExpirationMonitor, variableMonitor, reports,
            assetPreloader, uiBridge, uiState, tray, sceneRoot, sceneRepository, backgroundImageDownloader,
            launchUriHandler, settingsStore, propertyManager, scenePrefetchQueue, variableBinder, sceneDownloader,
        )
        val trayRenderer = JGOTrayRenderer(
            logger, boxRenderer, sceneRepository, executor, reports, tray, sceneDownloader, variableBinder,
        )
        // preloadTask is not stored as a property; it is passed only to ActionHandlers.
        val preloadTask = JGOSceneNavigator(
            logger, executor, reports, backgroundImageDownloader, sceneExpirationMonitor, scenePrefetchQueue,
        )
        val linkHandler = k.createLinkHandler()
        // The lifecycle needs startupLauncher, uploader and storeLoader, so it must come after all
        // three; it is stored as lifecycle and passed to appViewModel and ActionHandlers.
        val appLifecycle = JGOLifecycle(
            application, platformHost, appState, reports, uploader, logger, propertyManager, startupLauncher,
            interactionState, variableRepository, storeLoader, primaryStore, uiBridge, launchUriHandler, sceneRoot,
            tray, sceneRepository, networkQueue, executor, connectionState, fencesDownloader, deviceInfo, clock,
            sceneNavigator,
        )
        lifecycle = appLifecycle
        JGOInternalAppSettings(
            networkQueue, reports, primaryStore, propertyManager, persistentStoreLoader, variableMonitor,
            fencesDownloader, sceneDownloader, lifecycle, sceneExpirationMonitor, startupLauncher, imageLoader,
            sceneEventHub, executor, deviceInfo,
        )
        // textResolver wraps variableRepository and clock and is given only to appViewModel.
        val textResolver = LastInteractionTimeTracker(variableRepository, clock)
        appViewModel = JGOAppViewModel(
            logger, appLifecycle, variableBinder, sceneRoot, tray, dialogs, uiBridge, uiState, backNavigation,
            dispatcher, pushInteractor, locationHandler, appPermissions, eventHub, launchUriHandler, textResolver,
            session,
        )
        // spanFactory receives environment, the Base64Codec, not appEnvironment, along with
        // linkHandler and http.
        val spanFactory = SpanFactory(variableRepository, logger, environment, scheduler, executor, linkHandler, http)
        // ActionExtensions had to exist before actionQueue, which the network chain and thus
        // createExtension depend on, so the extension is attached to it only now.
        actionExtensions.extension = extension
        // rootSceneRenderer, trayRenderer and preloadTask are passed only here and to no stored
        // property, so ActionHandlers is their sole holder in this class.
        val actionHandlers = ActionHandlers(
            platformContext, logger, clock, appEnvironment, globalVariables, propertyManager, session, actionQueue,
            variableRepository, installationMonitor, stateHolder, uiBridge, uiState, dialogs, secondaryStore,
            sceneStore, reports, fileCache, assetSource, variableMonitor, networkQueue, http, sceneDownloader, tray,
            sceneRoot, launchUriHandler, appPermissions, permissionPrompts, systemSettings, sceneRepository,
            sceneExpirationMonitor, actionExtensions, executor, trayRenderer, preloadTask, rootSceneRenderer,
            appLifecycle, jsonSerialization, intents, formSubmitter, environment, scheduler, audio, linkHandler,
            spanFactory, animator, eventSourceMonitor, sceneAudioMonitor,
        )
        // Registration is the last step, running only after every argument of ActionHandlers has
        // been built.
        actionQueue.handlers.register(actionHandlers)
    }
}
