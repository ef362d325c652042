/*
 * Builds the SDK's Android-backed services from one Application and hands them out as properties
 * or through factory functions. Properties initialize in declaration order, so shared pieces such
 * as the logger, the thread handler, the file store and the encrypted key-value database exist
 * before anything that takes them. The init block then deletes two old databases and moves legacy
 * values from the encrypted preferences into the settings store. Many create functions wire the
 * same logger, handler or encrypted database into new objects, and the alias block exposes all of
 * this under the names the composition root reads.
 */
package com.calreren.sdk.infra

import android.app.Application
import com.calreren.sdk.android.AndroidThreads
import com.calreren.sdk.android.AndroidClock
import com.calreren.sdk.android.BeaconFenceStore
import com.calreren.sdk.android.EncryptedSettings
import com.calreren.sdk.android.FilePersistentStore
import com.calreren.sdk.android.JGOAndroidDisplay
import com.calreren.sdk.android.JGOAndroidIntentLauncher
import com.calreren.sdk.android.JGOAndroidNetworkConnectivity
import com.calreren.sdk.android.JGOAndroidVariableDatabase
import com.calreren.sdk.android.MigratingPropertyStore
import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.android.notifications.NotificationDispatcher
import com.calreren.sdk.android.notifications.NotificationStreams
import com.calreren.sdk.android.ui.JGOAndroidAnimationExecutor
import com.calreren.sdk.assets.AppResourceResolver
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.location.fences.JGOAndroidGeofenceManager
import com.calreren.sdk.network.JGOAndroidHttpClientProvider
import com.calreren.sdk.network.JGOCoilImageBackend
import com.calreren.sdk.network.JGOFileSystemMediaCache
import com.calreren.sdk.network.JGOHttp
import com.calreren.sdk.network.JGOOkHttpEventSourceFactory
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.BeaconRegionStore
import com.calreren.sdk.persistent.FenceStore
import com.calreren.sdk.persistent.ImageCache
import com.calreren.sdk.persistent.SceneCache
import com.calreren.sdk.network.JGOHttpRequester
import com.calreren.sdk.persistent.KeyValueStore
import com.calreren.sdk.persistent.PersistedVariableStore
import com.calreren.sdk.persistent.SharedPreferencesProvider
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.persistent.GlobalSettingsStore
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.persistent.SharedPreferencesSettingsProvider
import com.calreren.sdk.persistent.UserSession
import com.calreren.sdk.persistent.getValueModelDatabase
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOKeyValueReportsRepository
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.compose.AndroidTextMeasurer
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.Observer
import property.PropertyCode

/**
 * Android services built from the application context and handed to the parts of the SDK that need them.
 */
internal class AppServices(
    val appContext: Application,
    errorObserver: Observer<JGOLogger.ReportedError>?,
    breadcrumbObserver: Observer<JGOLogger.Breadcrumb>?,
) {
    /**
     * Also given to the sound pool factory, which times sample loads with it, and exposed again as
     * clock.
     */
    val timeSource: Clock = AndroidClock()

    val fileStore = LocalizationFormatter(appContext)

    /**
     * One thread helper shared by the activity interactor, the animation executor, the scene stack
     * and both variable stores built further down.
     */
    val handler: AndroidThreads = AndroidThreads()

    /**
     * Built from the two optional observers and passed to most services below, so it has to be
     * declared before them.
     */
    val logger: JGOLogger = JGOLogger(errorObserver, breadcrumbObserver)

    /**
     * Relies on logger and handler already being set, which holds because properties initialize
     * from top to bottom.
     */
    val activityInteractor = JGOAndroidActivityInteractor(appContext, logger, handler)

    /**
     * Passed to extensions as their firebaseMessagingEvents source.
     */
    val notificationBuilder: NotificationStreams = NotificationStreams()

    val preferences = DeviceInfoProvider(appContext)

    /**
     * File-backed store given to eventSink and to the stores built by createHostBridge and
     * createVariableDatabase.
     */
    val systemBridge = FilePersistentStore(appContext, logger)
    /**
     * Layered on systemBridge, so it must be declared after it; exposed as recordStore.
     */
    val eventSink = BeaconFenceStore(systemBridge, logger)
    val display = JGOAndroidDisplay(appContext)
    val composeHost: AndroidTextMeasurer = AndroidTextMeasurer(appContext)
    /**
     * Needs activityInteractor, which is declared above.
     */
    val permissionPrompts = JGOAndroidPermissionPrompts(appContext, activityInteractor)
    val imageBackend: JGOCoilImageBackend = JGOCoilImageBackend(appContext)
    val networkConnectivity = JGOAndroidNetworkConnectivity(appContext)

    /**
     * Supplies the database passphrase below, holds the legacy preferences read in init, and is
     * passed to extensions as their globalSettings.
     */
    private val secureStore = EncryptedSettings(appContext)
    /**
     * Opened with the passphrase secureStore returns, so secureStore must exist first; it backs
     * the settings store, reports, globals, the image and scene databases and both variable
     * stores.
     */
    private val encryptedDatabase = MmkvPersistentStore(
        appContext,
        secureStore.getOrCreatePassphrase(),
    )
    /**
     * Receives the values migrated in init and is exposed as globalSettings.
     */
    private val variableStore = GlobalSettingsStore(encryptedDatabase)
    /**
     * Handed to the intent launcher as its notification manager.
     */
    val notificationSink: NotificationDispatcher =
        NotificationDispatcher.createNotificationDispatcher(appContext)

    /**
     * Runs after every property declared above it but before persistentCache, which is declared
     * further down.
     */
    init {
        // Removes two older database files on each start; when a file does not exist the call
        // returns false and nothing else happens.
        appContext.deleteDatabase("calreren.db")
        appContext.deleteDatabase("secure-calreren.db")

        // Move values still kept in the encrypted preferences into the settings store.
        val legacyPropertyCode = secureStore.preferences.getString("activePropertyCode", null)
            ?.takeUnless { it.isBlank() }
            ?.let { PropertyCode(it) }
        // A missing or blank code counts as absent, so nothing is written or removed. Otherwise
        // the value is stored, then removed with commit, which writes synchronously, so later
        // starts find nothing to move.
        if (legacyPropertyCode != null) {
            variableStore.activePropertyCode = legacyPropertyCode
            secureStore.preferences.edit().remove("activePropertyCode").commit()
        }
        // For example, a stored value of "en,fr" becomes ["en", "fr"]. A missing key gives an
        // empty list, which takeIf turns into null, so the block below is skipped.
        val legacyLocales = (secureStore.preferences.getString("supportedLocales", null)?.split(",") ?: emptyList())
            .takeIf { it.isNotEmpty() }
        if (legacyLocales != null) {
            variableStore.setSupportedLocales(legacyLocales)
            secureStore.preferences.edit().remove("supportedLocales").commit()
        }
    }

    /** The names the composition root (AppServices2) reads these services by. */
    val clock: Clock get() = timeSource
    /**
     * Each alias is a getter or a forwarding call: reading one returns the shared instance, while
     * each create call runs the factory it forwards to.
     */
    val dispatcher: AndroidThreads get() = handler
    val globalSettings: BeaconRegionStore get() = variableStore
    val androidApplication: Application get() = appContext
    val platformContext: JGOAndroidActivityInteractor get() = activityInteractor
    val appEnvironment: PhoneNumberFormatter get() = fileStore
    /**
     * Reads persistentCache, which is set after the init block, so this alias is only usable once
     * construction has finished.
     */
    val keyValueStore: SharedPreferencesProvider get() = persistentCache
    val recordStore: FenceStore get() = eventSink
    val viewHost: com.calreren.sdk.android.ui.BoxRenderer get() = composeHost
    /**
     * createVariableStore and createValueModelStore build different classes from the same
     * encrypted database, file store, logger and handler.
     */
    fun createVariableStore(): PersistedVariableStore = createVariableDatabase()
    fun createValueModelStore(): KeyValueStore<JGOValueModel> = createHostBridge()
    fun createComposeSupport(): com.calreren.sdk.persistent.KeyValueDatabase = createGlobalsState()
    fun createAssetSource(): AppResourceResolver = createAssetStore()
    fun createLinkHandler(): ResourceLoader = createStorage()
    /**
     * Returns the Android extensions under the ActionProvider type.
     */
    fun createExtension(coreContext: JGOExtensionContext): ActionProvider = createExtensions(coreContext)
    fun createSceneStorage(): SceneCache = createCodecSettings()
    fun createImageSource(): ImageCache = createSettingsStore()
    fun createHttpSettings(): JGOHttpRequester = createEventSourceFactory()
    fun createAudioPlayer(): ContextProvider = createSoundPoolFactory()

    /**
     * Declared after the init block and the aliases, so it is the last field set during
     * construction.
     */
    val persistentCache = SharedPreferencesSettingsProvider(
        appContext = appContext,
        logger = logger,
    )

    /**
     * Wraps the core extension context with the activity interactor, the application, the
     * notification streams and the encrypted preferences; each call builds a new context and a new
     * extensions object.
     */
    fun createExtensions(coreContext: JGOExtensionContext): JGOAndroidExtensions {
        val extensionContext = JGOAndroidExtensionContext(
            base = coreContext,
            activityInteractor = activityInteractor,
            appContext = appContext,
            firebaseMessagingEvents = notificationBuilder,
            globalSettings = secureStore,
        )
        return JGOAndroidExtensions(extensionContext)
    }

    /**
     * Keeps the cache under the app's private files directory through okio's system file system,
     * using the caller's http client and executor.
     */
    fun createMediaCache(http: JGOHttp, executor: JGOExecutor): JGOFileSystemMediaCache =
        JGOFileSystemMediaCache(
            http, executor, logger, okio.FileSystem.SYSTEM, appContext.filesDir.absolutePath
        )

    /**
     * Reports are kept in the shared encrypted database.
     */
    fun createReports(
        settings: SettingsRepository,
        report: JGOReports,
        json: JGOJsonSerialization,
    ) = JGOKeyValueReportsRepository(encryptedDatabase)
    fun createSystemSettings(
        repository: JGOVariableRepository,
        appCycleObservable: AppCycleObservable,
        dialogs: JGODialogs,
    ): JGOAndroidSystemSettings = JGOAndroidSystemSettings(
        appContext,
        activityInteractor,
        repository,
        appCycleObservable,
        logger,
        dialogs,
    )

    fun createAnimationExecutor(): JGOAndroidAnimationExecutor =
        JGOAndroidAnimationExecutor(handler)

    fun createAssetStore(): AppResourceResolver = AppResourceResolver(appContext)

    fun createEventSourceFactory() = JGOOkHttpEventSourceFactory(logger)

    fun createStorage() = UriFileReader(appContext)

    fun createGeofenceManager(): JGOAndroidGeofenceManager =
        JGOAndroidGeofenceManager(appContext)

    /**
     * Reads the "globals" value-model database from the shared encrypted store.
     */
    fun createGlobalsState(): com.calreren.sdk.persistent.KeyValueDatabase =
        encryptedDatabase.getValueModelDatabase("globals")

    fun createHttpClientProvider(): JGOAndroidHttpClientProvider =
        JGOAndroidHttpClientProvider(appContext)

    /**
     * Built over the shared encrypted database, like createCodecSettings.
     */
    fun createSettingsStore(): JGOKeyValueImageSizeDatabase = JGOKeyValueImageSizeDatabase(encryptedDatabase)

    fun createIntentLauncher(
        propertyManager: JGOPropertyManager,
    ) = JGOAndroidIntentLauncher(
        appDelegate = activityInteractor,
        appContext = appContext,
        logger = logger,
        notificationManager = notificationSink,
    )

    fun createCodecSettings(): JGOKeyValueSceneDatabase = JGOKeyValueSceneDatabase(encryptedDatabase)

    /**
     * The stack runs its work on the shared handler and logs through the shared logger.
     */
    fun createSceneStack(
        settings: SettingsRepository,
        appCycleObservable: AppCycleObservable,
        serialization: JGOJsonSerialization,
    ): JGOAppSceneStack = JGOAppSceneStack(
        settings = settings,
        appCycle = appCycleObservable,
        logger = logger,
        threads = handler,
        json = serialization,
    )

    /**
     * Shares timeSource, so load times are measured against the same clock as the rest of the SDK.
     */
    fun createSoundPoolFactory() = JGOAndroidSoundPoolFactory(
        timeSource = timeSource,
        logger = logger,
    )

    /**
     * Built from the same four dependencies as createVariableDatabase, so both sit on the same
     * encrypted database and file store.
     */
    fun createHostBridge(): MigratingPropertyStore = MigratingPropertyStore(
        keyValueStorage = encryptedDatabase,
        fileStore = systemBridge,
        logger = logger,
        threads = handler,
    )

    fun createVariableDatabase(): JGOAndroidVariableDatabase = JGOAndroidVariableDatabase(
        keyValueStorage = encryptedDatabase,
        fileStore = systemBridge,
        logger = logger,
        threads = handler,
    )
}
