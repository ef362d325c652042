/*
 * Three discovery states (not ready, inactive and scanning) with no attached behavior.
 */
package com.calreren.sdk.integration.mts;

public enum JGOMTSAdapter$DiscoveryState {
    NOT_READY,
    INACTIVE,
    SCANNING,
}
