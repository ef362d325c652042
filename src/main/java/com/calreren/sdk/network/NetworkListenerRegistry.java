/*
 * Registers the given WifiSecurity object; there is no matching unregister method.
 */
package com.calreren.sdk.network;

public interface NetworkListenerRegistry {
    void register(WifiSecurity wifiSecurity);
}
