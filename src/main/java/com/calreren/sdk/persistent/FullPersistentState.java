/*
 * Combines session, app-state and location settings, adding whole-store reset and commit.
 */
package com.calreren.sdk.persistent;

public interface FullPersistentState extends UserSession, PersistentAppState, LocationSettings {
    void resetAll();

    void commitAll();
}
