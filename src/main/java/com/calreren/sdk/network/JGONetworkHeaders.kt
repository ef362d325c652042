/*
 * Assembles the HTTP header map sent with requests from device, locale, network, property,
 * permission and stored user and location state. Each buildHeaders call fills a fresh map in a
 * fixed order: base headers, then location and Bluetooth headers, then headerProviders output,
 * then the same-device, patron and watch headers, and finally caller headers. A later step
 * overwrites an earlier one that uses the same key.
 */
package com.calreren.sdk.network

import com.calreren.sdk.infra.AvailabilityChecker
import com.calreren.sdk.infra.JGOAccessLevel
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.infra.JGOUuid
import com.calreren.sdk.infra.LoadingState
import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.infra.DeviceInfoProvider2
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.toLanguageTags
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.platform.PlatformFeature
import com.calreren.sdk.platform.JGOTargetPlatform as JGOPlatform
import com.calreren.sdk.property.JGOPropertyManager

class JGONetworkHeaders(
    private val sameDeviceState: LoadingState,
    userSettings: SettingsRepository,
    locationSettings: SettingsRepository,
    private val propertyManager: JGOPropertyManager,
    private val uuidProvider: JGOUuid,
    private val localization: PhoneNumberFormatter,
    private val localeSource: LocaleManager,
    private val networkConnectivity: NetworkInfoProvider,
    val platform: DeviceInfoProvider2,
    private val deviceState: NetworkDependencies,
    private val timeSource: Clock,
    private val permissions: JGOAppPermissions,
    private val systemSettings: AvailabilityChecker,
    private val watchMonitor: PlatformFeature,
) {
    private val userSession: SettingsRepository = userSettings
    private val locationStore: SettingsRepository = locationSettings
    var sameDevice = false

    /**
     * Each provider runs on every build, and its entries replace built-in ones that use the same
     * key. The list starts with one provider made from platform, and callers may append more.
     */
    val headerProviders = mutableListOf<() -> Map<String, String>>(
        HeaderProvidersRef(platform),
    )

    private val clientVersion = lazy {
        when (platform.targetPlatform) {
            JGOPlatform.ANDROID -> platform.appVersion
            JGOPlatform.IOS -> {
                val (major, minor, patch) = platform.appVersion.split('.')
                "$major.$minor.$patch"
            }
            else -> "not-implemented"
        }
    }

    /**
     * Locks on this instance, so concurrent builds run one at a time.
     */
    @Synchronized
    fun buildHeaders(
        apiKeyOverride: String?,
        userHeaders: Map<String, String>?
    ): HashMap<String, String> {
        val headers = hashMapOf<String, String>()

        headers["Accept-Language"] = toLanguageTags(localization.supportedRegions)
        headers["x-calreren-platform"] = platform.targetPlatform.value
        headers["x-client-version"] = clientVersion.value
        headers["x-uuid"] = uuidProvider.getUuid()

        deviceState.pushToken?.let { headers["x-push-token"] = it }
        headers["x-locale"] = localeSource.resolveLocale().languageTag()
        // Milliseconds are truncated to whole seconds, so 12345678 becomes "12345".
        headers["x-device-timestamp"] = (timeSource.currentTimeMillis() / 1000).toString()
        headers["x-request-id"] = userSession.nextNetworkRequestId().toString()

        if (networkConnectivity.address.isNotEmpty()) {
            headers["x-carrier-info"] = networkConnectivity.address
        }
        networkConnectivity.networkType?.let { headers["x-mac-address"] = it }
        networkConnectivity.networkInfo?.wifiIpAddress?.let { headers["x-ip-address"] = it }
        networkConnectivity.networkInfo?.wifiSsid?.let { headers["x-ssid"] = it }

        val prop = propertyManager.activeProperty
        headers["x-calreren-sms-keyword"] = prop.smsKeyword
        // A non-null apiKeyOverride replaces the property's key, for example key=abc. A caller
        // header named authentication still wins over both.
        headers["authentication"] = "key=${apiKeyOverride ?: prop.apiKey}"

        val model = locationStore
        val locationPermission = permissions.getAccessLevel(JGOAppPermission.LOCATION)
        // Reports on only when the stored setting is enabled and the permission includes
        // foreground access.
        val locationRequestsEnabled = model.isLocationEnabled() && locationPermission.includesForegroundAccess
        headers["x-location-services"] = if (locationRequestsEnabled) "on" else "off"
        headers["x-location-permission"] = locationPermission.jsonValue
        // Coordinates are sent with foreground access even when the stored setting is off. The
        // extra field is added only when it is present and non-empty.
        if (locationPermission.includesForegroundAccess) {
            model.getLastLocation()?.let { location ->
                headers["x-gps-location"] = "${location.latitude},${location.longitude}"
                location.locationExtraIfValid()?.takeIf { it.isNotEmpty() }?.let {
                    headers["x-location-extra"] = it
                }
            }
        }

        val bluetoothPermission = permissions.getAccessLevel(JGOAppPermission.BLUETOOTH)
        // If Bluetooth is unsupported, the header is left out. Otherwise it is on only when
        // availability is true and the permission is ALWAYS.
        if (bluetoothPermission != JGOAccessLevel.UNSUPPORTED) {
            val powerEnabled = systemSettings.availabilityState.value
            headers["x-bluetooth"] = if (powerEnabled && bluetoothPermission == JGOAccessLevel.ALWAYS) {
                "on"
            } else {
                "off"
            }
        }

        headerProviders.forEach { provider ->
            headers.putAll(provider.invoke())
        }

        // Needs an active loading state and a caller-set sameDevice flag, which starts as false.
        if (sameDeviceState.isActive && sameDevice) {
            headers["x-same-device"] = "true"
        }

        headers["x-calreren-patron-id"] = userSession.getServerPatronId()

        headers["x-calreren-watch-paired"] = watchMonitor.isSupported.toString()

        // Applied last, so caller headers win every key clash.
        userHeaders?.let { headers.putAll(it) }
        return headers
    }

    companion object
}
