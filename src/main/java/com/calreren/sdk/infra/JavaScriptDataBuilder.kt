/*
 * Builds a JavaScript call of the form setCalrerenData('{...}') that hands one piece of SDK data
 * to a web page. The requested type is escaped once and echoed back. A case-insensitive match
 * against the known data types picks the value from the active property, the device UUID provider,
 * or the location and player stores. Missing data is reported as an empty value with an error
 * entry.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.JGOSDKDataType
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.property.JGOPropertyManager

class JavaScriptDataBuilder(
    val propertyManager: JGOPropertyManager,
    val deviceTokenProvider: JGOUuid,
    locationSettings: SettingsRepository,
    playerSettings: SettingsRepository,
) {
    val locationStore: SettingsRepository = locationSettings
    val playerStore: SettingsRepository = playerSettings

    fun buildDataScript(requestedDataType: String): String {
        val safeType = escapeForScript(requestedDataType)
        // The key normally repeats the escaped type; only the player-info branch replaces it with
        // "playerid".
        var key = safeType

        val valueText = buildString {
            append("setCalrerenData('")
            append("""{"requested_data_type":"${safeType}", """")
            // JSON-quoted value for the requested key, or an empty value with an error entry
            val value =
                if (requestedDataType.equals(JGOSDKDataType.API_KEY.jsonName, ignoreCase = true)) {
                    """"${propertyManager.activeProperty.apiKey}""""
                } else if (requestedDataType.equals(JGOSDKDataType.DEVICE_TOKEN.jsonName, ignoreCase = true)) {
                    """"${deviceTokenProvider.getUuid()}""""
                } else if (requestedDataType.equals(JGOSDKDataType.LOCATION.jsonName, ignoreCase = true)) {
                    // With no saved location the value is an empty string plus an error entry.
                    // Otherwise it is "latitude,longitude", followed by a location-extra entry
                    // only when one is valid.
                    locationStore.getLastLocation()?.let { location ->
                        buildString {
                            append(""""${location.latitude},${location.longitude}"""")
                            val extra = location.locationExtraIfValid()
                            if (extra != null) {
                                append(""", "location-extra": "$extra"""")
                            }
                        }
                    } ?: """"", "error":"no location data available""""
                } else if (requestedDataType.equals(JGOSDKDataType.PLAYER_INFO.jsonName, ignoreCase = true)) {
                    key = "playerid"
                    if (playerStore.uuid.isNullOrEmpty()) {
                        """"", "error":"no playerid available""""
                    } else {
                        """"${playerStore.uuid}""""
                    }
                } else if (requestedDataType.equals(JGOSDKDataType.SESSION_KEY.jsonName, ignoreCase = true)) {
                    if (playerStore.sessionKey.isNullOrEmpty()) {
                        """"", "error":"no session key available""""
                    } else {
                        """"${playerStore.sessionKey}""""
                    }
                } else {
                    ""
                }

            // The key's opening quote was already appended after requested_data_type above, and
            // the next append closes it.
            append(key)
            append("\":")
            append(value)
            append("}')")
        }
        return valueText
    }

    // Escapes text for a JSON string that sits inside a single-quoted JavaScript literal
    private fun escapeForScript(text: String): String {
        val json = buildString {
            for (c in text) {
                when {
                    c == '\\' -> append("\\\\")
                    c == '"' -> append("\\\"")
                    c < ' ' -> append("\\u" + "%04x".format(c.code))
                    else -> append(c)
                }
            }
        }
        // The second pass escapes the JSON text for a single-quoted script literal and doubles
        // backslashes again, so a"b becomes a\"b and then a\\\"b.
        return buildString {
            for (c in json) {
                when (c) {
                    '\\' -> append("\\\\")
                    '\'' -> append("\\'")
                    '\u2028' -> append("\\u2028")
                    '\u2029' -> append("\\u2029")
                    else -> append(c)
                }
            }
        }
    }
}
