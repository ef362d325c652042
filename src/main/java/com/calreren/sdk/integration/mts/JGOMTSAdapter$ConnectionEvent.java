/*
 * Four connection event values, from connect through pending user disconnect to disabled.
 */
package com.calreren.sdk.integration.mts;

public enum JGOMTSAdapter$ConnectionEvent {
    CONNECT,
    PENDING_USER_DISCONNECT,
    DISCONNECT,

    DISABLED,
}
