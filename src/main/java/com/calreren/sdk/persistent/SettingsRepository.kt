package com.calreren.sdk.persistent

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.infra.TimeSource
import com.calreren.sdk.location.JGOLocationFix
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.ui.SystemBarTheme
import delegate.KeyedLazy
import property.PropertyCode
import kotlin.reflect.KProperty

/**
 * Keeps in-memory copies of the settings of the active property. Most setters write through to its
 * settings database at once. Plain setters only change memory until saveAll.
 */
@Suppress("TooManyFunctions")
class SettingsRepository(
    private val timeSource: TimeSource,
    private val propertyManager: JGOPropertyManager,
    private val prefsProvider: SharedPreferencesProvider,
    private val uuidPrefsProvider: SharedPreferencesProvider,
    private val enabled: Boolean,
) : FullPersistentState {
    // Settings database resolved from the active property code
    val settings: SettingsDatabase by KeyedLazy(
        { propertyManager.activePropertyCode },
        { code: PropertyCode -> prefsProvider.getDatabase(code) }
    )

    private val uuidSettings: SettingsDatabase by KeyedLazy(
        { propertyManager.activePropertyCode },
        { code: PropertyCode -> uuidPrefsProvider.getDatabase(code) }
    )

    private var jpSettingsSite: PropertyCode? = null
    private var jpSettingsServer: String? = null
    private var jpSettingsDebug = false
    private var jpSettingsSecure = true
    private var serverIsDebugEnabled = false
    private var serverForceUpgradeRequired = false
    private var serverMinimumVersion: String? = null
    private var serverPatronId: String? = null
    private var serverResetKey: String? = null
    var versionInstalled: String? = null
    private var scenesStack: String? = null
    private var whenPaused = 0L
    private var networkRequestId = 0L
    private var returnTimeoutId = 0
    private var returnTimeoutResetWebview = false
    private var statusBarTheme: SystemBarTheme? = null
    private var navBarTheme: SystemBarTheme? = null
    private var contentProperty: String? = null
    private var appId: String? = null
    private var overrideAppId: Int? = null
    private var startSceneId: JGOSceneId? = null
    private var startContentId: JGOContentId? = null
    private var homeSceneId: JGOSceneId? = null
    private var homeContentId: JGOContentId? = null
    private var lastLocation: JGOLocationFix = JGOLocationFix.INVALID
    private var locationEnabled = true
    private var pushNavtoSceneId: JGOSceneId? = null
    private var pushNavtoContentId: JGOContentId? = null
    private var pushNavtoSmsKeyword: String? = null
    var googleAnalyticsPropertyId: String? = null
    private var promptedLocationPermission = false
    private var promptedPushPermission = false
    private var promptedCameraPermission = false
    private var promptedBluetoothPermission = false
    private var beaconRegions: String? = null
    private var inBeaconId = -1
    var wiEmail: String? = null
    var wiLastNotification = 0
    var riversHasSentFloodlight = false

    /**
     * Delegate that reads and writes one key in a fixed database on every access. Each value
     * passes through wrapper before it is stored.
     */
    inner class SettingProperty<T>(
        val key: JGOSettingKey,
        val getter: (SettingsDatabase, JGOSettingKey) -> T,
        val wrapper: (T) -> PropertyValue,
        val db: SettingsDatabase,
    ) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return this.getter.invoke(db, key)
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            write(db, key, wrapper.invoke(value))
        }
    }

    /**
     * The database argument is evaluated once, when this delegate is built. So pushToken, playerID
     * and sessionKey stay bound to the settings database resolved during construction. These
     * delegated properties keep no in-memory copy: each read and each write goes straight to the
     * database. They must stay below the settings and uuidSettings declarations, because
     * initializers run in declaration order and an earlier use would find those delegates not yet
     * set.
     */
    override var pushToken: String? by SettingProperty(
        JGOSettingKey.PUSH_TOKEN,
        { db, key -> db.getSettingString(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        settings
    )
    /**
     * Stored through uuidPrefsProvider, apart from the other settings, and not written by saveAll.
     */
    override var uuid: String? by SettingProperty(
        JGOSettingKey.UUID,
        { db, key -> db.getSettingString(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        uuidSettings
    )
    override var playerID: String? by SettingProperty(
        JGOSettingKey.PLAYER_ID,
        { db, key -> db.getSettingString(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        settings
    )
    override var sessionKey: String? by SettingProperty(
        JGOSettingKey.SESSION_KEY,
        { db, key -> db.getSettingString(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        settings
    )

    override fun getServerResetKey(): String? {
        expectValid()
        return this.serverResetKey
    }

    @Synchronized
    override fun markPromptedPushPermission() {
        // The write to storage comes before the field update, so a failed write leaves the cached
        // value unchanged. The synchronized setters below follow the same order.
        write(settings, JGOSettingKey.PROMPTED_PUSH_PERMISSION, PropertyValue.BooleanValue(true))
        this.promptedPushPermission = true
    }

    @Synchronized
    override fun setAppId(value: String?) {
        write(settings, JGOSettingKey.APP_ID, PropertyValue.StringValue(value))
        this.appId = value
    }

    override fun getServerPatronId(): String {
        expectValid()
        // A missing patron id reads as an empty string, never null.
        return this.serverPatronId ?: ""
    }

    @Synchronized
    override fun setStartSceneId(destination: JGOSceneId?) {
        write(
            settings,
            JGOSettingKey.START_TEMPLATE_ID,
            PropertyValue.StringValue(destination?.value)
        )
        this.startSceneId = destination
    }

    override fun setStatusBarTheme(value: SystemBarTheme?) {
        // Unlike most setters here, the field is updated before the write, so it holds the new
        // theme even if the write fails.
        this.statusBarTheme = value
        write(
            settings,
            JGOSettingKey.STATUS_BAR_THEME,
            PropertyValue.StringValue(value?.name)
        )
    }

    @Synchronized
    override fun setServerPatronId(value: String) {
        write(
            settings,
            JGOSettingKey.SERVER_PATRON_ID,
            PropertyValue.StringValue(value)
        )
        this.serverPatronId = value
    }

    override fun getScenesStack(): String? {
        this.expectValid()
        return scenesStack
    }

    override fun getWhenPaused(): Long {
        expectValid()
        return this.whenPaused
    }

    override fun getStartSceneId(): JGOSceneId? {
        this.expectValid()
        return this.startSceneId
    }

    override fun isLocationEnabled(): Boolean {
        expectValid()
        return this.locationEnabled
    }

    @Synchronized
    override fun markPromptedLocationPermission() {
        write(
            settings,
            JGOSettingKey.PROMPTED_LOCATION_PERMISSION,
            PropertyValue.BooleanValue(true)
        )
        this.promptedLocationPermission = true
    }

    override fun setLocationEnabled(value: Boolean) {
        // Skips the write when the value is unchanged.
        if (this.locationEnabled == value) {
            return
        }
        this.locationEnabled = value
        write(
            settings,
            JGOSettingKey.LOCATION_STATUS,
            PropertyValue.BooleanValue(this.locationEnabled)
        )
    }

    /**
     * sessionKey is cleared in storage at once through its delegate. The other fields change only
     * in memory until saveAll runs. playerID is left as it is; clearPlayerId handles it.
     */
    override fun clearSession() {
        this.sessionKey = null
        this.scenesStack = null
        this.whenPaused = 0
        this.contentProperty = null
        this.homeSceneId = null
        this.homeContentId = null
        this.startContentId = null
        this.startSceneId = null
        this.pushNavtoSceneId = null
        this.pushNavtoContentId = null
        this.pushNavtoSmsKeyword = null
    }

    override fun getJpSettingsSite(): PropertyCode? {
        this.expectValid()
        return this.jpSettingsSite
    }

    @Synchronized
    override fun markPromptedCameraPermission() {
        write(settings, JGOSettingKey.PROMPTED_CAMERA_PERMISSION, PropertyValue.BooleanValue(true))
        this.promptedCameraPermission = true
    }

    override fun getJpSettingsServer(): String? {
        this.expectValid()
        return this.jpSettingsServer
    }

    @Synchronized
    override fun setPushNavigation(location: JGOSceneId?, contentId: JGOContentId?, smsKeyword: String?) {
        // All three keys go in one putSettings call, so they are stored together.
        settings.putSettings(
            mapOf<JGOSettingKey, PropertyValue>(
                JGOSettingKey.PUSH_NAVTO_SCENEID to PropertyValue.StringValue(location?.value),
                JGOSettingKey.PUSH_NAVTO_CONTENTID to PropertyValue.StringValue(contentId?.value),
                JGOSettingKey.PUSH_NAVTO_SMSKEYWORD to PropertyValue.StringValue(smsKeyword)
            )
        )
        this.pushNavtoSceneId = location
        this.pushNavtoContentId = contentId
        this.pushNavtoSmsKeyword = smsKeyword
    }

    override fun getStatusBarTheme(): SystemBarTheme? {
        expectValid()
        return this.statusBarTheme
    }

    @Synchronized
    override fun setHomeSceneId(destination: JGOSceneId?) {
        write(
            settings,
            JGOSettingKey.HOME_TEMPLATE_ID,
            PropertyValue.StringValue(destination?.value)
        )
        this.homeSceneId = destination
    }

    override fun getHomeSceneId(): JGOSceneId? {
        this.expectValid()
        return this.homeSceneId
    }

    @Synchronized
    override fun setReturnTimeoutId(value: Int) {
        write(
            settings,
            JGOSettingKey.RETURN_TIMEOUT_ID,
            PropertyValue.IntValue(value)
        )
        this.returnTimeoutId = value
    }

    override fun isDebugEnabled(): Boolean {
        expectValid()
        // Debug is on when either the server flag or the jp settings flag is set.
        return this.serverIsDebugEnabled or this.jpSettingsDebug
    }

    override fun getOverrideAppId(): Int? {
        this.expectValid()
        return this.overrideAppId
    }

    override fun getReturnTimeoutId(): Int {
        expectValid()
        return this.returnTimeoutId
    }

    override fun isJpSettingsSecure(): Boolean {
        expectValid()
        return this.jpSettingsSecure
    }

    @Synchronized
    override fun setContentProperty(value: String?) {
        write(settings, JGOSettingKey.CONTENT_PROPERTY, PropertyValue.StringValue(value))
        this.contentProperty = value
    }

    override fun getStartContentId(): JGOContentId? {
        this.expectValid()
        return this.startContentId
    }

    @Synchronized
    override fun setHomeContentId(value: JGOContentId?) {
        write(settings, JGOSettingKey.HOME_CONTENT_ID, PropertyValue.StringValue(value?.value))
        this.homeContentId = value
    }

    override fun setNavBarTheme(w: SystemBarTheme?) {
        this.navBarTheme = w
        write(
            settings,
            JGOSettingKey.NAV_BAR_THEME,
            PropertyValue.StringValue(w?.name)
        )
    }

    override fun getHomeContentId(): JGOContentId? {
        this.expectValid()
        return this.homeContentId
    }

    @Synchronized
    override fun setStartContentId(value: JGOContentId?) {
        write(settings, JGOSettingKey.START_CONTENT_ID, PropertyValue.StringValue(value?.value))
        this.startContentId = value
    }

    override fun getLastLocation(): JGOLocationFix? {
        expectValid()
        val result = lastLocation
        // A fix with a timestamp of zero or below counts as absent, so callers get null instead of
        // a placeholder location.
        return when (result.timestamp > 0) {
            true -> result
            false -> null
        }
    }

    // Writes every cached value to the settings database of the active property
    @Synchronized
    override fun saveAll() {
        // Holds only the in-memory fields. The delegated properties are already written as they
        // are set. Values changed through plain setters such as setScenesStack, setJpSettingsSite
        // or setServerResetKey reach storage only through this call.
        val values: MutableMap<JGOSettingKey, PropertyValue> = mutableMapOf(
            JGOSettingKey.SERVER_RESET_KEY to PropertyValue.StringValue(serverResetKey),
            JGOSettingKey.SERVER_MINIMUM_VERSION to PropertyValue.StringValue(serverMinimumVersion),
            JGOSettingKey.SERVER_PATRON_ID to PropertyValue.StringValue(serverPatronId),
            JGOSettingKey.SERVER_IS_DEBUG_ENABLED to PropertyValue.BooleanValue(serverIsDebugEnabled),
            JGOSettingKey.SERVER_IS_FORCE_UPGRADE_REQUIRED to PropertyValue.BooleanValue(serverForceUpgradeRequired),
            JGOSettingKey.VERSION_INSTALLED to PropertyValue.StringValue(versionInstalled),
            JGOSettingKey.WHEN_PAUSED to PropertyValue.LongValue(whenPaused),
            JGOSettingKey.NETWORK_REQUEST_ID to PropertyValue.LongValue(networkRequestId),
            JGOSettingKey.CONTENT_PROPERTY to PropertyValue.StringValue(contentProperty),
            JGOSettingKey.APP_ID to PropertyValue.StringValue(appId),
            JGOSettingKey.OVERRIDE_APP_ID to PropertyValue.IntValue(overrideAppId),
            JGOSettingKey.HOME_TEMPLATE_ID to PropertyValue.StringValue(homeSceneId?.value),
            JGOSettingKey.HOME_CONTENT_ID to PropertyValue.StringValue(homeContentId?.value),
            JGOSettingKey.STATUS_BAR_THEME to PropertyValue.StringValue(statusBarTheme?.name),
            JGOSettingKey.START_TEMPLATE_ID to PropertyValue.StringValue(startSceneId?.value),
            JGOSettingKey.START_CONTENT_ID to PropertyValue.StringValue(startContentId?.value),
            JGOSettingKey.JP_SETTINGS_SITE to PropertyValue.StringValue(jpSettingsSite?.id),
            JGOSettingKey.JP_SETTINGS_SERVER to PropertyValue.StringValue(jpSettingsServer),
            JGOSettingKey.JP_SETTINGS_SECURE to PropertyValue.BooleanValue(jpSettingsSecure),
            JGOSettingKey.JP_SETTINGS_DEBUG to PropertyValue.BooleanValue(jpSettingsDebug),
            JGOSettingKey.GOOGLE_ANALYTICS_PROPERTYID to PropertyValue.StringValue(googleAnalyticsPropertyId),
            JGOSettingKey.WI_EMAIL to PropertyValue.StringValue(wiEmail),
            JGOSettingKey.PROMPTED_CAMERA_PERMISSION to PropertyValue.BooleanValue(promptedCameraPermission),
            JGOSettingKey.PROMPTED_PUSH_PERMISSION to PropertyValue.BooleanValue(promptedPushPermission),
            JGOSettingKey.PROMPTED_LOCATION_PERMISSION to PropertyValue.BooleanValue(promptedLocationPermission),
            JGOSettingKey.BEACON_REGIONS to PropertyValue.StringValue(beaconRegions),
            JGOSettingKey.IN_BEACON_ID to PropertyValue.IntValue(inBeaconId),
            JGOSettingKey.GPS_LATITUDE to PropertyValue.FloatValue(lastLocation.latitude),
            JGOSettingKey.GPS_LONGITUDE to PropertyValue.FloatValue(lastLocation.longitude),
            JGOSettingKey.GPS_ALTITUDE to PropertyValue.FloatValue(lastLocation.altitude),
            JGOSettingKey.GPS_ACCURACY to PropertyValue.FloatValue(lastLocation.accuracy),
            JGOSettingKey.GPS_SPEED to PropertyValue.FloatValue(lastLocation.speed),
            JGOSettingKey.GPS_BEARING to PropertyValue.FloatValue(lastLocation.bearing),
            JGOSettingKey.GPS_TIMESTAMP to PropertyValue.LongValue(lastLocation.timestamp),
            JGOSettingKey.GPS_PROVIDER to PropertyValue.StringValue(lastLocation.provider),
            JGOSettingKey.LOCATION_STRING to PropertyValue.StringValue(lastLocation.toLocationExtra()),
            JGOSettingKey.LOCATION_EXTRA to PropertyValue.StringValue(lastLocation.locationExtraIfValid()),
            JGOSettingKey.LOCATION_STATUS to PropertyValue.BooleanValue(locationEnabled),
            JGOSettingKey.WI_EMAIL to PropertyValue.StringValue(wiEmail),
            JGOSettingKey.WI_LAST_NOTIFICATION to PropertyValue.IntValue(wiLastNotification),
            JGOSettingKey.RIVERS_HAS_SENT_FLOODLIGHT to PropertyValue.BooleanValue(riversHasSentFloodlight),
            JGOSettingKey.SCENES_STACK to PropertyValue.StringValue(scenesStack)
        )
        // Resolves the database anew from the active property code instead of going through the
        // settings delegate.
        prefsProvider.getDatabase(propertyManager.activePropertyCode)
            .putSettings(values)
    }

    override fun getContentProperty(): String? {
        expectValid()
        return this.contentProperty
    }

    override fun getServerMinimumVersion(): String? {
        expectValid()
        return this.serverMinimumVersion
    }

    override fun updateLocation(value: JGOLocationFix): Boolean {
        // This is set before the timestamp check, so even a rejected fix turns location back on in
        // memory. It is persisted only when the fix is accepted and saveLocation runs.
        this.locationEnabled = true
        // A fix must be strictly newer to be kept. With a stored timestamp of 1000, a fix stamped
        // 1000 returns false, and one stamped 1001 is stored and saved.
        if (value.timestamp <= this.lastLocation.timestamp) {
            return false
        }
        this.lastLocation = value
        saveLocation()
        return true
    }

    override fun markPromptedBluetoothPermission() {
        write(settings, JGOSettingKey.PROMPTED_BLUETOOTH_PERMISSION, PropertyValue.BooleanValue(true))
        this.promptedBluetoothPermission = true
    }

    override fun getAppId(): String? {
        this.expectValid()
        return this.appId
    }

    @Synchronized
    override fun nextNetworkRequestId(): Long {
        expectValid()
        // Returns the current id and persists the next one. Starting from 0, the first call
        // returns 0 and leaves 1 stored. The write comes before the field update, so if it throws,
        // the same id is handed out again. At Long.MAX_VALUE the increment wraps to
        // Long.MIN_VALUE.
        val result = this.networkRequestId
        val next = result + 1L
        write(
            settings,
            JGOSettingKey.NETWORK_REQUEST_ID,
            PropertyValue.LongValue(next)
        )
        this.networkRequestId = next
        return result
    }

    override fun isJpSettingsDebug(): Boolean {
        expectValid()
        return this.jpSettingsDebug
    }

    @Synchronized
    override fun clearLocation() {
        // Resets to the placeholder fix and turns location off. saveLocation then persists both.
        lastLocation = JGOLocationFix.INVALID
        locationEnabled = false
        saveLocation()
    }

    override fun isReturnTimeoutResetWebview(): Boolean {
        expectValid()
        return this.returnTimeoutResetWebview
    }

    override fun getNavBarTheme(): SystemBarTheme? {
        expectValid()
        return this.navBarTheme
    }

    // Makes sure the settings database has been resolved
    @Synchronized
    fun expectValid() {
        // Only reading the property matters here. Getters call this so that the database is
        // resolved before a cached field is returned.
        settings
    }

    @Synchronized
    override fun setReturnTimeoutResetWebview(value: Boolean) {
        write(
            settings,
            JGOSettingKey.RETURN_TIMEOUT_RESET_WEBVIEW_ID,
            PropertyValue.BooleanValue(value)
        )
        this.returnTimeoutResetWebview = value
    }

    @Synchronized
    fun saveLocation() {
        // One putSettings call covers all location keys. LOCATION_STRING always gets
        // toLocationExtra, while LOCATION_EXTRA gets locationExtraIfValid.
        settings.putSettings(
            mapOf<JGOSettingKey, PropertyValue>(
                JGOSettingKey.GPS_LATITUDE to PropertyValue.FloatValue(
                    lastLocation.latitude
                ),
                JGOSettingKey.GPS_LONGITUDE to PropertyValue.FloatValue(
                    lastLocation.longitude
                ),
                JGOSettingKey.GPS_ALTITUDE to PropertyValue.FloatValue(
                    lastLocation.altitude
                ),
                JGOSettingKey.GPS_SPEED to PropertyValue.FloatValue(
                    lastLocation.speed
                ),
                JGOSettingKey.GPS_BEARING to PropertyValue.FloatValue(
                    lastLocation.bearing
                ),
                JGOSettingKey.GPS_ACCURACY to PropertyValue.FloatValue(
                    lastLocation.accuracy
                ),
                JGOSettingKey.GPS_TIMESTAMP to PropertyValue.LongValue(
                    lastLocation.timestamp
                ),
                JGOSettingKey.GPS_PROVIDER to PropertyValue.StringValue(lastLocation.provider),
                JGOSettingKey.LOCATION_STRING to PropertyValue.StringValue(
                    lastLocation.toLocationExtra()
                ),
                JGOSettingKey.LOCATION_EXTRA to PropertyValue.StringValue(
                    lastLocation.locationExtraIfValid()
                ),
                JGOSettingKey.LOCATION_STATUS to PropertyValue.BooleanValue(
                    this.locationEnabled
                )
            )
        )
    }

    override fun setScenesStack(value: String?) {
        this.scenesStack = value
    }

    override fun hasPromptedLocationPermission(): Boolean {
        return this.promptedLocationPermission
    }

    override fun setJpSettingsSite(value: PropertyCode?) {
        this.jpSettingsSite = value
    }

    override fun setJpSettingsServer(value: String?) {
        this.jpSettingsServer = value
    }

    override fun setServerForceUpgradeRequired(value: Boolean) {
        this.serverForceUpgradeRequired = value
    }

    override fun clearPlayerId() {
        this.playerID = null
    }

    override fun hasPromptedCameraPermission(): Boolean {
        return this.promptedCameraPermission
    }

    override fun setServerResetKey(value: String?) { this.serverResetKey = value }

    override fun differsFromHome(destination: JGOSceneId?, contentId: JGOContentId?): Boolean {
        // Null equals null here, so when home is unset, null arguments do not differ from it.
        return this.homeSceneId != destination || this.homeContentId != contentId
    }

    override fun clearWhenPaused() {
        this.whenPaused = 0L
    }

    override fun setServerMinimumVersion(v: String?) {
        this.serverMinimumVersion = v
    }

    override fun getInBeaconId(): Int = inBeaconId

    override fun setJpSettingsSecure(value: Boolean) {
        this.jpSettingsSecure = value
    }

    override fun setServerIsDebugEnabled(v: Boolean) {
        serverIsDebugEnabled = v
    }

    override fun differsFromStart(destination: JGOSceneId?, contentId: JGOContentId?): Boolean {
        return (this.startSceneId != destination || this.startContentId != contentId)
    }

    override fun getPushNavtoSmsKeyword(): String? {
        return this.pushNavtoSmsKeyword
    }

    override fun getPushNavtoContentId(): JGOContentId? {
        return this.pushNavtoContentId
    }

    override fun hasPromptedBluetoothPermission(): Boolean {
        return this.promptedBluetoothPermission
    }

    override fun getBeaconRegions(): String? {
        return this.beaconRegions
    }

    override fun getPushNavtoSceneId(): JGOSceneId? {
        return this.pushNavtoSceneId
    }

    override fun markPaused() {
        // Records the time from timeSource.elapsedRealtime. clearWhenPaused and clearSession reset
        // it to 0.
        this.whenPaused = this.timeSource.elapsedRealtime()
    }

    override fun hasPromptedPushPermission(): Boolean {
        return this.promptedPushPermission
    }

    override fun validate() {
        expectValid()
    }

    companion object {
        /**
         * Wraps one pair in a map, so single writes use the same putSettings path as batch writes.
         */
        private fun write(db: SettingsDatabase, key: JGOSettingKey, value: PropertyValue) {
            db.putSettings(mapOf(key to value))
        }
    }
}
