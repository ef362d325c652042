package com.calreren.sdk.network;

import com.calreren.sdk.infra.JGOActionQueue;
import com.calreren.sdk.infra.JGOAppPermissions;
import com.calreren.sdk.infra.JGOSceneRoot;
import com.calreren.sdk.persistent.LocationSettings;
import com.calreren.sdk.persistent.PersistentStorage;
import com.calreren.sdk.persistent.UserSession;

/**
 * Holds the collaborators the network layer is built from. Every field is final and set once.
 */
public final class NetworkDependencies {
    public static final NetworkDependenciesCompanion Companion = new NetworkDependenciesCompanion();
    public final JGOActionQueue actionQueue;
    public final JGOAppPermissions appPermissions;
    public final UserSession persistentStore;
    public final LocationSettings preferences;
    public final JGOSceneRoot sceneRoot;

    /**
     * The parameter order differs from the field order, so callers must follow this signature.
     */
    public NetworkDependencies(JGOActionQueue actionQueue, JGOSceneRoot sceneRoot, PersistentStorage persistentStore, PersistentStorage preferences, JGOAppPermissions appPermissions) {
        this.actionQueue = actionQueue;
        this.sceneRoot = sceneRoot;
        this.persistentStore = persistentStore;
        this.preferences = preferences;
        this.appPermissions = appPermissions;
    }

    public static final class NetworkDependenciesCompanion {
    }
}
