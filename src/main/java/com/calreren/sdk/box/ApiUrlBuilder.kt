/*
 * Builds https URLs for the platform host from the settings server value, prefixing relative paths
 * with it and percent-escaping spaces and apostrophes. baseUrl validates settings before building;
 * encodeUrl and absoluteUrl do not.
 */
package com.calreren.sdk.box

import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.property.JGOProperty

class ApiUrlBuilder(
    settings: SettingsRepository,
    private val initialProperty: JGOProperty,
) {
    val settings: SettingsRepository = settings

    fun absoluteUrl(playerId: String?): String {
        val project = settings.propertyManager.activePropertyCode
        val protocol = "https"

        val url = if (playerId.isNullOrEmpty()) {
            "${protocol}://$project.platform.example"
        } else {
            if (playerId.startsWith("http://") || playerId.startsWith("https://")) {
                playerId
            } else {
                if (playerId.contains(".")) {
                    "${protocol}://$playerId"
                } else {
                    "${protocol}://$playerId.platform.example"
                }
            }
        }
        return url
    }

    fun encodeUrl(path: String): String {
        val path2 = if (path.startsWith("/")) {
            absoluteUrl(settings.getJpSettingsServer()) + path
        } else {
            path
        }
        return if (path2.isNotEmpty()) {
            return path2
                .replace(" ", "%20")
                .replace("'", "%27")
        } else {
            path2
        }
    }

    fun baseUrl(): String {
        settings.validate()

        return absoluteUrl(settings.getJpSettingsServer())
    }

    fun apiUrl(path: String): String = baseUrl () + "/v2/" + path
}
