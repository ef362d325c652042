/*
 * Registers a Wi-Fi network with the platform from a WifiSecurity config. On devices below Q it
 * hands the config to WifiConfigManager.connect on a background task and stops there. From Q on,
 * it builds a WifiNetworkSuggestion whose credentials depend on the security variant, adds it, and
 * logs the returned status. On R and later it first removes earlier suggestions for other SSIDs.
 * Each use of wifiManager looks the service up again from the Application context.
 */
package com.calreren.sdk.android

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.BadParcelableException
import android.os.Build
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.NetworkListenerRegistry
import com.calreren.sdk.network.WifiSecurity
import com.calreren.sdk.ui.tasks.JGOExecutor

/**
 * Android implementation of hotspot suggestion that leverages platform APIs to suggest hotspots.
 */
class JGOAndroidHotspotSuggester(
    val context: Application,
    val logger: JGOLogger,
    val executor: JGOExecutor,
) : NetworkListenerRegistry {
    override fun register(config: WifiSecurity) {
        // The suggestion API needs Q, so older devices take the manual path, and the early return
        // keeps them away from the builder code below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            logger.debugMessage("JGOHotspotSuggester") {
                "Suggesting Hotspot not supported on this Android version"
            }
            logger.debug("JGOHotspotSuggester") {
                "Manually configuring Hotspot..."
            }
            executor.launchInBackground {
                val manager = wifiManager
                WifiConfigManager.connect(manager, config)
            }
            return
        }

        // Reading networkSuggestions needs R. A BadParcelableException while reading or removing
        // them is only logged, and the new suggestion is still added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val obsoleteSuggestions = wifiManager.networkSuggestions
                    .filter { it.ssid != config.ssid }
                if (obsoleteSuggestions.isNotEmpty()) {
                    logger.debugMessage("JGOHotspotSuggester") {
                        "Removing obsolete hotspot suggestions"
                    }
                    // Tiramisu and later use the overload that takes a linger action; older
                    // versions fall back to the deprecated single-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        wifiManager.removeNetworkSuggestions(
                            obsoleteSuggestions,
                            WifiManager.ACTION_REMOVE_SUGGESTION_LINGER,
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        wifiManager.removeNetworkSuggestions(obsoleteSuggestions)
                    }
                }
            } catch (e: BadParcelableException) {
                logger.debug("JGOHotspotSuggester", e) {
                    "Error removing obsolete hotspot suggestions"
                }
            }
        }

        val builder = WifiNetworkSuggestion.Builder()
            .setSsid(config.ssid)
            .setIsAppInteractionRequired(false)
            .setIsEnhancedOpen(false)

        // Open adds no passphrase, so the suggestion carries no credentials.
        when (config) {
            is WifiSecurity.Open -> { /* noop */ }
            is WifiSecurity.WPA2 -> builder.setWpa2Passphrase(config.passphrase)
            is WifiSecurity.WPA3 -> builder.setWpa3Passphrase(config.passphrase)
        }

        val suggestion = builder.build()
        // The status code is only turned into text for logging, so a failed add is neither thrown
        // nor returned to the caller.
        val result = wifiManager.addNetworkSuggestions(listOf(suggestion))
        val statusText = when (result) {
            WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS -> "Success"
            WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE -> "Error, Duplicate"
            WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP -> "Error, Max Exceeded"
            WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_NOT_ALLOWED -> "Error, Not Allowed"
            WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED -> "Error, App Disallowed"
            WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL -> "Error, Internal"
            WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_INVALID -> "Error, Invalid"
            else -> "Unknown"
        }
        logger.logHotspotSuggesterMessage {
            "Suggesting Hotspot $config: $statusText"
        }
    }

    /**
     * Nothing is cached; each access calls getSystemService again.
     */
    val wifiManager: WifiManager
        get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    companion object
}
