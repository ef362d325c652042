/*
 * Reads the hotspot SSID, passphrase, security type and captive flag from the globals given to the
 * constructor, and registers a matching Wi-Fi suggestion with the registry. The SceneGlobals
 * passed to invoke is not read.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.ValueConversions

/**
 * Reads the hotspot globals and suggests the described Wi-Fi network.
 */
internal class JGOHotspotSuggestionListener1(
    private val globals: SceneGlobals,
    private val suggester: NetworkListenerRegistry,
    private val logger: JGOLogger,
) : (SceneGlobals) -> Unit {
    override fun invoke(it: SceneGlobals) {
        val ssid = globals.getVariable("HOTSPOT_SSID")?.toString()
        val password = globals.getVariable("HOTSPOT_PASSPHRASE")?.toString()
        val security = globals.getVariable("HOTSPOT_SECURITY")?.toString()
        // With no usable SSID, nothing is registered.
        if (ssid.isNullOrBlank()) return

        // Captive is true only when the value converts to true. A missing or unconvertible value
        // gives false.
        val captive = ValueConversions.toBooleanOrNull(globals.getVariable("HOTSPOT_CAPTIVE")) == true

        // A blank password always gives an open network, whatever the security value. Otherwise
        // "wpa3" in any case gives WPA3, and any other value, including null or "WEP", gives WPA2.
        val request = when {
            password.isNullOrBlank() -> WifiSecurity.Open(
                ssid = ssid,
                captive = captive
            )
            "WPA3".equals(security, ignoreCase = true) -> WifiSecurity.WPA3(
                ssid = ssid,
                passphrase = password,
                captive = captive
            )
            else -> WifiSecurity.WPA2(
                ssid = ssid,
                passphrase = password,
                captive = captive
            )
        }

        // Any Throwable from register is logged and not passed to the caller.
        try {
            suggester.register(request)
        } catch (t: Throwable) {
            logger.reportError(t)
        }
    }
}
