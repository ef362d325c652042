/*
 * Five session states, from idle through created to ended, with no behavior.
 */
package com.calreren.sdk.integration.sgconnect;

public enum JGOSGConnectAdapter$SGPlayerSessionState {
    IDLE, CREATING, CREATED, ENDING, ENDED,
}
