/*
 * Closed set of three Wi-Fi network kinds, each with an SSID and a captive flag. WPA2 and WPA3
 * also carry a passphrase.
 */
package com.calreren.sdk.network

sealed class WifiSecurity {
    abstract val ssid: String
    abstract val captive: Boolean

    data class Open(override val ssid: String, override val captive: Boolean) : WifiSecurity()

    data class WPA2(override val ssid: String, override val captive: Boolean, val passphrase: String) : WifiSecurity()

    data class WPA3(override val ssid: String, override val captive: Boolean, val passphrase: String) : WifiSecurity()
}
