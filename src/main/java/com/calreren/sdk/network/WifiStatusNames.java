/*
 * Turns a JGONetworkInfo's Wi-Fi status into a fixed snake_case name.
 */
package com.calreren.sdk.network;

import kotlin.NoWhenBranchMatchedException;

public final class WifiStatusNames {
    public static final String toWifiStatusName(JGONetworkInfo info) {
        JGONetworkInfo.WifiStatus wifiStatus;
        if (info != null) {
            wifiStatus = info.wifiStatus;
        } else {
            wifiStatus = null;
        }
        // A null info and a null status both yield the same name as UNAVAILABLE.
        if (wifiStatus == null) {
            return "wifi_unavailable";
        }
        switch (wifiStatus) {
            case UNAVAILABLE:
                return "wifi_unavailable";
            case NOT_CONNECTED:
                return "wifi_not_connected";
            case CONNECTING:
                return "wifi_connecting";
            case CONNECTED:
                return "wifi_connected";
            // Reached only by a constant not listed above, and then it throws
            // NoWhenBranchMatchedException instead of returning a name.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
