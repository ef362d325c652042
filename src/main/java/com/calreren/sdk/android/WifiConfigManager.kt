/*
 * Joins the device to the Wi-Fi network described by a WifiSecurity value, using the WifiManager
 * configuration API. connect returns early when the current SSID already matches. Otherwise it
 * switches Wi-Fi on through enableWiFi and builds a WifiConfiguration with cleared security bits
 * plus open or WPA2 settings. It then hands that configuration to addOrReplaceNetwork, which drops
 * a saved entry for the same SSID before adding and enabling the new one. WPA3 requests are only
 * logged.
 */
package com.calreren.sdk.android

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiConfiguration.AuthAlgorithm
import android.net.wifi.WifiConfiguration.GroupCipher
import android.net.wifi.WifiConfiguration.KeyMgmt
import android.net.wifi.WifiConfiguration.PairwiseCipher
import android.net.wifi.WifiManager
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.network.WifiSecurity
import java.util.regex.Pattern
import kotlinx.coroutines.delay

internal object WifiConfigManager {

    suspend fun connect(manager: WifiManager, security: WifiSecurity) {
        val info = manager.connectionInfo
        // WifiInfo reports the SSID wrapped in double quotes, so they are stripped before
        // comparing with the plain SSID in security.
        if (info.ssid?.removeSurrounding("\"") == security.ssid) {
            logger.info(TAG) { "Already connected" }
        } else {
            when (security) {
                is WifiSecurity.Open -> {
                    if (enableWiFi(manager)) {
                        addOrReplaceNetwork(
                            manager,
                            createConfiguration(security).apply {
                                allowedKeyManagement.set(KeyMgmt.NONE)
                            },
                        )
                    }
                }

                is WifiSecurity.WPA2 -> {
                    if (enableWiFi(manager)) {
                        addOrReplaceNetwork(
                            manager,
                            createConfiguration(security).apply {
                                // With 64 as the only allowed length, a 64-digit hex string goes
                                // in unquoted as a raw key, while a passphrase such as secret
                                // becomes "secret".
                                preSharedKey = quoteSsid(security.passphrase, 64)
                                allowedAuthAlgorithms.set(AuthAlgorithm.OPEN)
                                allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                allowedKeyManagement.set(KeyMgmt.WPA_PSK)
                                allowedKeyManagement.set(KeyMgmt.WPA_EAP)
                                allowedPairwiseCiphers.set(PairwiseCipher.TKIP)
                                allowedPairwiseCiphers.set(PairwiseCipher.CCMP)
                                allowedGroupCiphers.set(GroupCipher.TKIP)
                                allowedGroupCiphers.set(GroupCipher.CCMP)
                            },
                        )
                    }
                }

                is WifiSecurity.WPA3 -> {
                    logger.info(TAG) { "WPA3 is not supported" }
                }
            }
        }
    }

    private suspend fun enableWiFi(manager: WifiManager): Boolean {
        if (manager.isWifiEnabled) {
            return true
        }

        logger.debug(TAG) { "Enabling WiFi..." }
        if (!manager.setWifiEnabled(true)) {
            logger.debug(TAG) { "WiFi could not be enabled" }
            return false
        }

        // Polls once a second and sleeps at most 10 times, so Wi-Fi has about ten seconds to
        // report enabled after setWifiEnabled succeeds before this returns false.
        var waitCycles = 0
        while (!manager.isWifiEnabled) {
            if (waitCycles >= 10) {
                logger.debug(TAG) { "Took too long to enable wi-fi, quitting" }
                return false
            }

            delay(1000L)
            waitCycles++
        }
        return true
    }

    private fun addOrReplaceNetwork(manager: WifiManager, configuration: WifiConfiguration) {
        val ssid = configuration.SSID
        @Suppress("Deprecation")
        val id = manager.configuredNetworks?.firstOrNull { it.SSID != null && it.SSID == ssid }?.networkId
        if (id != null) {
            logger.info(TAG) { "Removing old configuration for network ${configuration.SSID}" }
            manager.removeNetwork(id)
            manager.saveConfiguration()
        }

        @Suppress("Deprecation")
        val newId = manager.addNetwork(configuration)
        // addNetwork returns a negative id when the configuration is rejected; with true as its
        // second argument, enableNetwork also tries to connect to the new network.
        if (newId < 0) {
            logger.info(TAG) { "Unable to add network ${configuration.SSID}" }
        } else if (manager.enableNetwork(newId, true)) {
            logger.info(TAG) { "Associating to network ${configuration.SSID}" }
            manager.saveConfiguration()
        } else {
            logger.info(TAG) { "Failed to enable network ${configuration.SSID}" }
        }
    }

    private fun createConfiguration(security: WifiSecurity) = WifiConfiguration().apply {
        // The bit sets are cleared so that only the flags connect sets for the chosen security
        // type end up in the configuration.
        allowedAuthAlgorithms.clear()
        allowedGroupCiphers.clear()
        allowedKeyManagement.clear()
        allowedPairwiseCiphers.clear()
        allowedProtocols.clear()
        SSID = quoteSsid(security.ssid)
        hiddenSSID = false
    }

    private const val TAG = "WifiConfigManager"

    private val logger: JGOLogger get() = SdkDelegate.getSdkContext().logger

    private val HEX_PATTERN = Pattern.compile("[0-9A-Fa-f]+")

    /**
     * Quotes an SSID or key unless it is a hex string of one of the given lengths
     * (any length when none are given) or is already quoted.
     */
    @Suppress("NestedBlockDepth", "MemberVisibilityCanBePrivate")
    private fun quoteSsid(s: String?, vararg lengths: Int): String {
        // A hex string of an allowed length is returned unquoted; the SSID call passes no lengths,
        // so any hex SSID such as CAFE is left as is.
        if (s != null && HEX_PATTERN.matcher(s).matches() && (lengths.isEmpty() || lengths.any { it == s.length })) {
            return s
        }

        // Adds quotes unless the first and last characters are already quotes, so "home" stays as
        // it is and home becomes "home".
        val quoted = if (s.isNullOrEmpty()) {
            null
        } else if ((s[0] != '"') || (s[s.length - 1] != '"')) {
            "\"${s}\""
        } else {
            s
        }

        // A null or empty input leaves quoted null, so the !! throws NullPointerException; callers
        // must pass a non-empty value.
        return quoted!!
    }
}
