/*
 * Six connection states, from idle through connected to disconnected, with no behavior.
 */
package com.calreren.sdk.integration.sgconnect;

public enum JGOSGConnectAdapter$SGBLEConnectionState {
    IDLE, SCANNING, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED,
}
