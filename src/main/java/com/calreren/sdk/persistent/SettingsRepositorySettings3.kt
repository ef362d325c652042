/*
 * Builds a loader that takes a property code, fetches that property's preferences and copies a
 * fixed set of stored settings into the repository's fields, with a default for each value that is
 * missing. Each assignment reads one key through getSetting, getBoolean, getInt, getLong or
 * getFloat; scene and content ids are parsed from string settings. Loading the site setting can
 * also change the property manager's active property, so the call has a side effect beyond the
 * repository. Because the work is done inside also, the lambda returns the same preferences
 * database it loaded from.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.android.JGOSharedPreferencesSettingsDatabase
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.location.JGOLocationFix
import com.calreren.sdk.ui.SystemBarTheme
import property.PropertyCode

internal fun SettingsRepositorySettings3(repository: SettingsRepository) =
    { property: PropertyCode ->
        repository.prefsProvider.getPreferences(property).also { prefs: JGOSharedPreferencesSettingsDatabase ->
            repository.serverResetKey = prefs.getSetting(JGOSettingKey.SERVER_RESET_KEY)

            repository.serverPatronId = prefs.getSetting(JGOSettingKey.SERVER_PATRON_ID)

            repository.serverMinimumVersion = prefs.getSetting(JGOSettingKey.SERVER_MINIMUM_VERSION)

            // Missing boolean flags such as this one default to false, so a fresh install reads as
            // not debugging and not forcing an upgrade.
            repository.serverIsDebugEnabled = prefs.getBoolean(JGOSettingKey.SERVER_IS_DEBUG_ENABLED) ?: false

            repository.serverForceUpgradeRequired = prefs.getBoolean(JGOSettingKey.SERVER_IS_FORCE_UPGRADE_REQUIRED) ?: false
                
            repository.versionInstalled = prefs.getSetting(JGOSettingKey.VERSION_INSTALLED)
            repository.scenesStack = prefs.getSetting(JGOSettingKey.SCENES_STACK)
            // Missing numeric counters and ids default to 0, so these fields never hold null.
            repository.returnTimeoutId = prefs.getInt(JGOSettingKey.RETURN_TIMEOUT_ID) ?: 0
            repository.returnTimeoutResetWebview = prefs.getBoolean(JGOSettingKey.RETURN_TIMEOUT_RESET_WEBVIEW_ID) ?: false
            repository.whenPaused = prefs.getLong(JGOSettingKey.WHEN_PAUSED) ?: 0L
            repository.contentProperty = prefs.getSetting(JGOSettingKey.CONTENT_PROPERTY)
            repository.appId = prefs.getSetting(JGOSettingKey.APP_ID)
            // A stored 0 counts the same as no override, so overrideAppId stays null unless the
            // stored value is nonzero.
            repository.overrideAppId = prefs.getInt(JGOSettingKey.OVERRIDE_APP_ID)
                ?.takeIf { it != 0 }


            // The start and home screens each pair a scene id and a content id, and each id is
            // read from its own key.
            repository.startSceneId = JGOSceneId.createOrNull(
                prefs.getSetting(JGOSettingKey.START_TEMPLATE_ID)
            )
            repository.startContentId = JGOContentId.fromStringOrNull(
                prefs.getSetting(JGOSettingKey.START_CONTENT_ID)
            )

            repository.homeSceneId = JGOSceneId.createOrNull(
                prefs.getSetting(JGOSettingKey.HOME_TEMPLATE_ID)
            )
            repository.homeContentId = JGOContentId.fromStringOrNull(
                prefs.getSetting(JGOSettingKey.HOME_CONTENT_ID)
            )


            repository.networkRequestId = prefs.getLong(JGOSettingKey.NETWORK_REQUEST_ID) ?: 0L
            repository.statusBarTheme = SystemBarTheme.Companion.fromJsonValue(
                prefs.getSetting(JGOSettingKey.STATUS_BAR_THEME)
            )
            // orEmpty turns a missing email or server string into "" instead of null.
            repository.wiEmail = prefs.getSetting(JGOSettingKey.WI_EMAIL).orEmpty()
            repository.jpSettingsServer = prefs.getSetting(JGOSettingKey.JP_SETTINGS_SERVER).orEmpty()

            // A missing or blank site such as "  " falls back to the property manager's current
            // active property code.
            repository.jpSettingsSite = prefs.getSetting(JGOSettingKey.JP_SETTINGS_SITE)
                ?.takeIf { it.isNotBlank() }
                ?.let(::PropertyCode)
                ?: repository.propertyManager.activePropertyCode

            // The site becomes the manager's active property only when the repository is enabled
            // and getProperty finds that code; otherwise the active property stays as it was.
            repository.jpSettingsSite?.let { property ->
                if(repository.enabled) {
                    repository.propertyManager.getProperty(property)?.let {
                        repository.propertyManager.activeProperty = it
                    }
                }
            }

            // Unlike the flags above, secure defaults to true, and debug defaults to the
            // repository's enabled state instead of a constant.
            repository.jpSettingsSecure = prefs.getBoolean(JGOSettingKey.JP_SETTINGS_SECURE) ?: true
            repository.jpSettingsDebug = prefs.getBoolean(JGOSettingKey.JP_SETTINGS_DEBUG) ?: repository.enabled
            repository.googleAnalyticsPropertyId = prefs.getSetting(JGOSettingKey.GOOGLE_ANALYTICS_PROPERTYID)
            repository.promptedCameraPermission = prefs.getBoolean(JGOSettingKey.PROMPTED_CAMERA_PERMISSION) ?: false
            repository.promptedPushPermission = prefs.getBoolean(JGOSettingKey.PROMPTED_PUSH_PERMISSION) ?: false
            repository.promptedLocationPermission = prefs.getBoolean(JGOSettingKey.PROMPTED_LOCATION_PERMISSION) ?: false

            repository.beaconRegions = prefs.getSetting(JGOSettingKey.BEACON_REGIONS)
            // A missing beacon id defaults to -1 rather than 0.
            repository.inBeaconId = prefs.getInt(JGOSettingKey.IN_BEACON_ID) ?: -1

            // -1000 stands for a missing location component
            repository.lastLocation = JGOLocationFix(
                latitude = prefs.getFloat(JGOSettingKey.GPS_LATITUDE) ?: -1000.0f,
                longitude = prefs.getFloat(JGOSettingKey.GPS_LONGITUDE) ?: -1000.0f,
                altitude = prefs.getFloat(JGOSettingKey.GPS_ALTITUDE) ?: -1000.0f,
                bearing = prefs.getFloat(JGOSettingKey.GPS_BEARING) ?: -1000.0f,
                speed = prefs.getFloat(JGOSettingKey.GPS_SPEED) ?: -1000.0f,
                accuracy = prefs.getFloat(JGOSettingKey.GPS_ACCURACY) ?: -1000.0f,
                timestamp = prefs.getLong(JGOSettingKey.GPS_TIMESTAMP) ?: 0L,
                provider = prefs.getSetting(JGOSettingKey.GPS_PROVIDER)
            )

            // Location defaults to enabled when no status has been stored.
            repository.locationEnabled = prefs.getBoolean(JGOSettingKey.LOCATION_STATUS) ?: true
            repository.wiEmail = prefs.getSetting(JGOSettingKey.WI_EMAIL).orEmpty()
            repository.wiLastNotification = prefs.getInt(JGOSettingKey.WI_LAST_NOTIFICATION) ?: 0
            repository.riversHasSentFloodlight = prefs.getBoolean(JGOSettingKey.RIVERS_HAS_SENT_FLOODLIGHT) ?: false
        }
    }
