/*
 * Keeps an in-memory copy of server, app, navigation, location and permission-prompt settings and
 * mirrors it into a key/value settings database chosen by the active property code. Most setters
 * are @Synchronized and write one key through the companion write helper before updating the
 * cached field. Plain setters such as setScenesStack or setJpSettingsSite only change memory and
 * rely on saveAll to persist the whole snapshot in one batch. Most getters first call expectValid,
 * which touches the lazily resolved settings database. pushToken, uuid, playerID and sessionKey
 * have no backing field and go through SettingProperty on every read and write.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.android.JGOSharedPreferencesSettingsDatabase
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.location.JGOLocationFix
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.ui.SystemBarTheme
import com.calreren.sdk.util.KeyedLazy
import property.PropertyCode
import kotlin.reflect.KProperty

/**
 * timeSource is read only by markPaused, and propertyManager supplies the property code that
 * saveAll writes under.
 */
@Suppress("TooManyFunctions")
class SettingsRepository(
    private val timeSource: Clock,
    internal val propertyManager: JGOPropertyManager,
    internal val prefsProvider: SharedPreferencesProvider,
    internal val uuidPrefsProvider: SharedPreferencesProvider,
    internal val enabled: Boolean,
) {
    // Settings database resolved from the active property code; opening it loads the fields below
    val settings: JGOSharedPreferencesSettingsDatabase by KeyedLazy(
        SettingsRepositorySettings2(this),
        SettingsRepositorySettings3(this)
    )

    /**
     * Read and written only by the uuid property, so the uuid lives in a database of its own
     * rather than in settings.
     */
    private val uuidSettings: JGOSharedPreferencesSettingsDatabase by KeyedLazy(
        SettingsRepositoryUuidSettings2(this),
        SettingsRepositoryUuidSettings3(this)
    )

    /**
     * These cached values start with the defaults shown here. saveAll writes them as one batch,
     * and fields that have no database-writing setter reach storage only through saveAll.
     */
    internal var jpSettingsSite: PropertyCode? = null
    internal var jpSettingsServer: String? = null
    internal var jpSettingsDebug = false
    /**
     * Defaults to true, so a connection counts as secure until something assigns false.
     */
    internal var jpSettingsSecure = true
    internal var serverIsDebugEnabled = false
    internal var serverForceUpgradeRequired = false
    internal var serverMinimumVersion: String? = null
    internal var serverPatronId: String? = null
    internal var serverResetKey: String? = null
    var versionInstalled: String? = null
    internal var scenesStack: String? = null
    /**
     * Holds a Clock.elapsedRealtime reading set by markPaused; 0 means no pause is recorded, which
     * is the value that clearSession and clearWhenPaused restore.
     */
    internal var whenPaused = 0L
    /**
     * The next id that nextNetworkRequestId will hand out.
     */
    internal var networkRequestId = 0L
    internal var returnTimeoutId = 0
    internal var returnTimeoutResetWebview = false
    internal var statusBarTheme: SystemBarTheme? = null
    internal var navBarTheme: SystemBarTheme? = null
    internal var contentProperty: String? = null
    internal var appId: String? = null
    internal var overrideAppId: Int? = null
    internal var startSceneId: JGOSceneId? = null
    internal var startContentId: JGOContentId? = null
    internal var homeSceneId: JGOSceneId? = null
    internal var homeContentId: JGOContentId? = null
    /**
     * INVALID is the value before any fix is stored. getLastLocation hides any fix whose timestamp
     * is not positive, and updateLocation only accepts a fix newer than this one.
     */
    internal var lastLocation: JGOLocationFix = JGOLocationFix.INVALID
    /**
     * Defaults to true; updateLocation sets it back to true and clearLocation sets it to false.
     */
    internal var locationEnabled = true
    internal var pushNavtoSceneId: JGOSceneId? = null
    internal var pushNavtoContentId: JGOContentId? = null
    internal var pushNavtoSmsKeyword: String? = null
    var googleAnalyticsPropertyId: String? = null
    internal var promptedLocationPermission = false
    internal var promptedPushPermission = false
    internal var promptedCameraPermission = false
    internal var promptedBluetoothPermission = false
    internal var beaconRegions: String? = null
    /**
     * Defaults to -1 until it is assigned.
     */
    internal var inBeaconId = -1
    var wiEmail: String? = null
    var wiLastNotification = 0
    var riversHasSentFloodlight = false

    /**
     * Delegate that reads and writes one key in the database that db gives on every access. Each
     * value passes through wrapper before it is stored.
     */
    inner class SettingProperty<T>(
        val key: JGOSettingKey,
        val getter: (JGOSharedPreferencesSettingsDatabase, JGOSettingKey) -> T,
        val wrapper: (T) -> PropertyValue,
        val db: () -> JGOSharedPreferencesSettingsDatabase,
    ) {
        /**
         * db() is called on every read, so the value comes from whichever database the lambda
         * returns at that moment and is never cached.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return this.getter.invoke(db(), key)
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // wrapper turns the Kotlin value into a PropertyValue, and write stores it as a
            // one-entry map.
            write(db(), key, wrapper.invoke(value))
        }
    }

    /**
     * The database is resolved on each access, so pushToken, playerID and sessionKey follow the
     * active property as the other settings do. These delegated properties keep no in-memory copy:
     * each read and each write goes straight to the database.
     */
    var pushToken: String? by SettingProperty(
        JGOSettingKey.PUSH_TOKEN,
        { db, key -> db.getSetting(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        { settings }
    )
    /**
     * uuid is the only delegated property backed by uuidSettings; the other three use settings.
     */
    var uuid: String? by SettingProperty(
        JGOSettingKey.UUID,
        { db, key -> db.getSetting(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        { uuidSettings }
    )
    var playerID: String? by SettingProperty(
        JGOSettingKey.PLAYER_ID,
        { db, key -> db.getSetting(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        { settings }
    )
    var sessionKey: String? by SettingProperty(
        JGOSettingKey.SESSION_KEY,
        { db, key -> db.getSetting(key) },
        { value: String? -> PropertyValue.StringValue(value) },
        { settings }
    )

    /**
     * expectValid makes sure the settings database has been resolved before the cached field is
     * read.
     */
    fun getServerResetKey(): String? {
        expectValid()
        return this.serverResetKey
    }

    @Synchronized
    fun markPromptedPushPermission() {
        write(settings, JGOSettingKey.PROMPTED_PUSH_PERMISSION, PropertyValue.BooleanValue(true))
        this.promptedPushPermission = true
    }

    @Synchronized
    fun setAppId(value: String?) {
        write(settings, JGOSettingKey.APP_ID, PropertyValue.StringValue(value))
        this.appId = value
    }

    /**
     * A null patron id comes back as the empty string, so callers never receive null.
     */
    fun getServerPatronId(): String {
        expectValid()
        return this.serverPatronId ?: ""
    }

    @Synchronized
    fun setStartSceneId(destination: JGOSceneId?) {
        write(
            settings,
            JGOSettingKey.START_TEMPLATE_ID,
            PropertyValue.StringValue(destination?.value)
        )
        this.startSceneId = destination
    }

    /**
     * Unlike the synchronized setters, this one assigns the field before writing and takes no
     * lock. The theme is stored by its name, or as a null string when no theme is given.
     */
    fun setStatusBarTheme(value: SystemBarTheme?) {
        this.statusBarTheme = value
        write(
            settings,
            JGOSettingKey.STATUS_BAR_THEME,
            PropertyValue.StringValue(value?.name)
        )
    }

    @Synchronized
    fun setServerPatronId(value: String) {
        write(
            settings,
            JGOSettingKey.SERVER_PATRON_ID,
            PropertyValue.StringValue(value)
        )
        this.serverPatronId = value
    }

    fun getScenesStack(): String? {
        this.expectValid()
        return scenesStack
    }

    fun getWhenPaused(): Long {
        expectValid()
        return this.whenPaused
    }

    fun getStartSceneId(): JGOSceneId? {
        this.expectValid()
        return this.startSceneId
    }

    fun isLocationEnabled(): Boolean {
        expectValid()
        return this.locationEnabled
    }

    @Synchronized
    fun markPromptedLocationPermission() {
        write(
            settings,
            JGOSettingKey.PROMPTED_LOCATION_PERMISSION,
            PropertyValue.BooleanValue(true)
        )
        this.promptedLocationPermission = true
    }

    /**
     * Returns early when the value is unchanged, so repeated calls with the same flag cause no
     * database write.
     */
    fun setLocationEnabled(value: Boolean) {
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
     * Only sessionKey is written to the database right away, through its delegate. The other
     * fields are assigned directly, bypassing setters such as setStartSceneId, so their stored
     * values change only on the next saveAll.
     */
    fun clearSession() {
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

    fun getJpSettingsSite(): PropertyCode? {
        this.expectValid()
        return this.jpSettingsSite
    }

    @Synchronized
    fun markPromptedCameraPermission() {
        write(settings, JGOSettingKey.PROMPTED_CAMERA_PERMISSION, PropertyValue.BooleanValue(true))
        this.promptedCameraPermission = true
    }

    fun getJpSettingsServer(): String? {
        this.expectValid()
        return this.jpSettingsServer
    }

    /**
     * All three keys go in a single putSettings call; a null scene, content id or keyword is
     * stored as StringValue(null).
     */
    @Synchronized
    fun setPushNavigation(location: JGOSceneId?, contentId: JGOContentId?, smsKeyword: String?) {
        settings.putSettings(
            mapOf<JGOSettingKey, PropertyValue>(
                JGOSettingKey.PUSH_NAVTO_SCENEID to PropertyValue.StringValue(location?.value),
                JGOSettingKey.PUSH_NAVTO_CONTENTID to PropertyValue.StringValue(contentId?.id),
                JGOSettingKey.PUSH_NAVTO_SMSKEYWORD to PropertyValue.StringValue(smsKeyword)
            )
        )
        this.pushNavtoSceneId = location
        this.pushNavtoContentId = contentId
        this.pushNavtoSmsKeyword = smsKeyword
    }

    fun getStatusBarTheme(): SystemBarTheme? {
        expectValid()
        return this.statusBarTheme
    }

    @Synchronized
    fun setHomeSceneId(destination: JGOSceneId?) {
        write(
            settings,
            JGOSettingKey.HOME_TEMPLATE_ID,
            PropertyValue.StringValue(destination?.value)
        )
        this.homeSceneId = destination
    }

    fun getHomeSceneId(): JGOSceneId? {
        this.expectValid()
        return this.homeSceneId
    }

    @Synchronized
    fun setReturnTimeoutId(value: Int) {
        write(
            settings,
            JGOSettingKey.RETURN_TIMEOUT_ID,
            PropertyValue.IntValue(value)
        )
        this.returnTimeoutId = value
    }

    /**
     * The non-short-circuit or evaluates both flags. The result is true when either the server or
     * the jp settings enables debug.
     */
    fun isDebugEnabled(): Boolean {
        expectValid()
        return this.serverIsDebugEnabled or this.jpSettingsDebug
    }

    fun getOverrideAppId(): Int? {
        this.expectValid()
        return this.overrideAppId
    }

    fun getReturnTimeoutId(): Int {
        expectValid()
        return this.returnTimeoutId
    }

    fun isJpSettingsSecure(): Boolean {
        expectValid()
        return this.jpSettingsSecure
    }

    @Synchronized
    fun setContentProperty(value: String?) {
        write(settings, JGOSettingKey.CONTENT_PROPERTY, PropertyValue.StringValue(value))
        this.contentProperty = value
    }

    fun getStartContentId(): JGOContentId? {
        this.expectValid()
        return this.startContentId
    }

    @Synchronized
    fun setHomeContentId(value: JGOContentId?) {
        write(settings, JGOSettingKey.HOME_CONTENT_ID, PropertyValue.StringValue(value?.id))
        this.homeContentId = value
    }

    /**
     * Same field-then-write order as setStatusBarTheme, with no lock.
     */
    fun setNavBarTheme(w: SystemBarTheme?) {
        this.navBarTheme = w
        write(
            settings,
            JGOSettingKey.NAV_BAR_THEME,
            PropertyValue.StringValue(w?.name)
        )
    }

    fun getHomeContentId(): JGOContentId? {
        this.expectValid()
        return this.homeContentId
    }

    @Synchronized
    fun setStartContentId(value: JGOContentId?) {
        write(settings, JGOSettingKey.START_CONTENT_ID, PropertyValue.StringValue(value?.id))
        this.startContentId = value
    }

    /**
     * A fix is returned only when its timestamp is positive. For example, a timestamp of 0 gives
     * null and 1700 gives the fix.
     */
    fun getLastLocation(): JGOLocationFix? {
        expectValid()
        val result = lastLocation
        return when (result.timestamp > 0) {
            true -> result
            false -> null
        }
    }

    // Writes every cached value to the settings database of the active property
    @Synchronized
    fun saveAll() {
        // Built from the cached fields. WI_EMAIL appears twice with the same value, and since
        // mapOf keeps the last entry, one value is stored. The location keys match the ones
        // saveLocation writes.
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
            JGOSettingKey.HOME_CONTENT_ID to PropertyValue.StringValue(homeContentId?.id),
            JGOSettingKey.STATUS_BAR_THEME to PropertyValue.StringValue(statusBarTheme?.name),
            JGOSettingKey.START_TEMPLATE_ID to PropertyValue.StringValue(startSceneId?.value),
            JGOSettingKey.START_CONTENT_ID to PropertyValue.StringValue(startContentId?.id),
            JGOSettingKey.JP_SETTINGS_SITE to PropertyValue.StringValue(jpSettingsSite?.rawValue),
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
        // Looks up the database through prefsProvider for the property code that is active at call
        // time, instead of going through the settings delegate.
        prefsProvider.getPreferences(propertyManager.activePropertyCode)
            .putSettings(values)
    }

    fun getContentProperty(): String? {
        expectValid()
        return this.contentProperty
    }

    fun getServerMinimumVersion(): String? {
        expectValid()
        return this.serverMinimumVersion
    }

    /**
     * locationEnabled becomes true even when the fix is rejected, but in that case it is not
     * persisted. Example: if the stored timestamp is 1000, a fix at 1000 returns false and a fix
     * at 1500 replaces lastLocation, is saved and returns true.
     */
    fun updateLocation(value: JGOLocationFix): Boolean {
        this.locationEnabled = true
        if (value.timestamp <= this.lastLocation.timestamp) {
            return false
        }
        this.lastLocation = value
        saveLocation()
        return true
    }

    fun markPromptedBluetoothPermission() {
        write(settings, JGOSettingKey.PROMPTED_BLUETOOTH_PERMISSION, PropertyValue.BooleanValue(true))
        this.promptedBluetoothPermission = true
    }

    fun getAppId(): String? {
        this.expectValid()
        return this.appId
    }

    @Synchronized
    fun nextNetworkRequestId(): Long {
        expectValid()
        // Returns the current id and persists the next one. With networkRequestId at 41, the
        // method stores 42 and returns 41. At Long.MAX_VALUE the addition wraps to Long.MIN_VALUE.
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

    fun isJpSettingsDebug(): Boolean {
        expectValid()
        return this.jpSettingsDebug
    }

    @Synchronized
    fun clearLocation() {
        // Resets to the INVALID fix and disables location, then persists both, so LOCATION_STATUS
        // is stored as false.
        lastLocation = JGOLocationFix.INVALID
        locationEnabled = false
        saveLocation()
    }

    fun isReturnTimeoutResetWebview(): Boolean {
        expectValid()
        return this.returnTimeoutResetWebview
    }

    fun getNavBarTheme(): SystemBarTheme? {
        expectValid()
        return this.navBarTheme
    }

    // Makes sure the settings database has been resolved
    @Synchronized
    fun expectValid() {
        // Reading the property runs the KeyedLazy delegate, and the result is discarded; the read
        // is done only for that side effect.
        settings
    }

    @Synchronized
    fun setReturnTimeoutResetWebview(value: Boolean) {
        write(
            settings,
            JGOSettingKey.RETURN_TIMEOUT_RESET_WEBVIEW_ID,
            PropertyValue.BooleanValue(value)
        )
        this.returnTimeoutResetWebview = value
    }

    @Synchronized
    fun saveLocation() {
        // Writes every GPS field of lastLocation and the location status as one batch, so the
        // stored fix and the stored status change together.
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

    /**
     * Memory only; the value reaches the database on the next saveAll.
     */
    fun setScenesStack(value: String?) {
        this.scenesStack = value
    }

    /**
     * Returns the cached flag directly. Unlike the get methods above, this one and the similar
     * has/getPushNavto/getBeaconRegions/getInBeaconId methods do not call expectValid first.
     */
    fun hasPromptedLocationPermission(): Boolean {
        return this.promptedLocationPermission
    }

    fun setJpSettingsSite(value: PropertyCode?) {
        this.jpSettingsSite = value
    }

    fun setJpSettingsServer(value: String?) {
        this.jpSettingsServer = value
    }

    fun setServerForceUpgradeRequired(value: Boolean) {
        this.serverForceUpgradeRequired = value
    }

    /**
     * Assigning null goes through the playerID delegate, which writes StringValue(null) to the
     * settings database at once.
     */
    fun clearPlayerId() {
        this.playerID = null
    }

    fun hasPromptedCameraPermission(): Boolean {
        return this.promptedCameraPermission
    }

    fun setServerResetKey(value: String?) { this.serverResetKey = value }

    /**
     * Compares both values with equals and is true if either differs. With home (A, null), the
     * arguments (A, null) give false and (A, c) give true.
     */
    fun differsFromHome(destination: JGOSceneId?, contentId: JGOContentId?): Boolean {
        return this.homeSceneId != destination || this.homeContentId != contentId
    }

    fun clearWhenPaused() {
        this.whenPaused = 0L
    }

    fun setServerMinimumVersion(v: String?) {
        this.serverMinimumVersion = v
    }

    fun getInBeaconId(): Int = inBeaconId

    fun setJpSettingsSecure(value: Boolean) {
        this.jpSettingsSecure = value
    }

    fun setServerIsDebugEnabled(v: Boolean) {
        serverIsDebugEnabled = v
    }

    /**
     * Same rule as differsFromHome, applied to the start scene and start content id.
     */
    fun differsFromStart(destination: JGOSceneId?, contentId: JGOContentId?): Boolean {
        return (this.startSceneId != destination || this.startContentId != contentId)
    }

    fun getPushNavtoSmsKeyword(): String? {
        return this.pushNavtoSmsKeyword
    }

    fun getPushNavtoContentId(): JGOContentId? {
        return this.pushNavtoContentId
    }

    fun hasPromptedBluetoothPermission(): Boolean {
        return this.promptedBluetoothPermission
    }

    fun getBeaconRegions(): String? {
        return this.beaconRegions
    }

    fun getPushNavtoSceneId(): JGOSceneId? {
        return this.pushNavtoSceneId
    }

    /**
     * Stores the Clock elapsed-realtime reading in memory only; saveAll persists it as
     * WHEN_PAUSED.
     */
    fun markPaused() {
        this.whenPaused = this.timeSource.elapsedRealtime()
    }

    fun hasPromptedPushPermission(): Boolean {
        return this.promptedPushPermission
    }

    /**
     * Delegates to expectValid, which takes the instance lock itself.
     */
    fun validate() {
        expectValid()
    }

    companion object {
        /**
         * Wraps a single pair in a map, so single-key writes use the same putSettings call as the
         * batch writes.
         */
        private fun write(db: JGOSharedPreferencesSettingsDatabase, key: JGOSettingKey, value: PropertyValue) {
            db.putSettings(mapOf(key to value))
        }
    }
}
