/*
 * Holds a snapshot of network state: whether a network is up, the Wi-Fi status, and the optional
 * Wi-Fi SSID and IP address. Equality, hashing and text form cover all four fields.
 */
package com.calreren.sdk.network

public class JGONetworkInfo(
    public val hasNetwork: Boolean,
    @JvmField
    public val wifiStatus: WifiStatus,
    public val wifiSsid: String?,
    public val wifiIpAddress: String?
) {
    public override fun toString(): String {
        val prefix = "JGONetworkInfo(hasNetwork=$hasNetwork, wifiStatus=$wifiStatus, wifiSsid=$wifiSsid, wifiIpAddress="
        val text = "$prefix$wifiIpAddress)"
        return text
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGONetworkInfo) return false

        if (hasNetwork != other.hasNetwork) return false

        if (wifiStatus != other.wifiStatus) return false

        if (wifiSsid != other.wifiSsid) return false

        if (wifiIpAddress != other.wifiIpAddress) return false

        return true
    }

    public override fun hashCode(): Int {
        // Example: hasNetwork true, status hash h, both strings null gives ((1*31+h)*31+0)*31+0,
        // since a null string adds 0.
        var result = if (hasNetwork) 1 else 0

        result = 31 * result + wifiStatus.hashCode()
        result = 31 * result + (wifiSsid?.hashCode() ?: 0)
        result = 31 * result + (wifiIpAddress?.hashCode() ?: 0)
        return result
    }

    public enum class WifiStatus {
        UNAVAILABLE,
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }
}
