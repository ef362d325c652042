/*
 * Bundles the action queue, scene root, two settings repositories and app permissions used by
 * network code, all fixed at construction. Of these, getPushToken reads only the persistent store,
 * and onForceUpgrade uses only the action queue.
 */
package com.calreren.sdk.network;

import com.calreren.sdk.infra.JGOActionQueue;
import com.calreren.sdk.infra.JGOAppPermissions;
import com.calreren.sdk.infra.JGOSceneRoot;
import com.calreren.sdk.persistent.LocationSettings;
import com.calreren.sdk.box.JGOSceneId;
import com.calreren.sdk.box.params.SceneData;
import com.calreren.sdk.persistent.SettingsRepository;

public final class NetworkDependencies {
    public static final NetworkDependenciesCompanion Companion = new NetworkDependenciesCompanion();
    public final JGOActionQueue actionQueue;
    public final JGOAppPermissions appPermissions;
    public final SettingsRepository persistentStore;
    public final SettingsRepository preferences;
    public final JGOSceneRoot sceneRoot;

    /**
     * persistentStore and preferences share a type, so swapping them at a call site still
     * compiles. The constructor order also differs from the field order.
     */
    public NetworkDependencies(JGOActionQueue actionQueue, JGOSceneRoot sceneRoot, SettingsRepository persistentStore, SettingsRepository preferences, JGOAppPermissions appPermissions) {
        this.actionQueue = actionQueue;
        this.sceneRoot = sceneRoot;
        this.persistentStore = persistentStore;
        this.preferences = preferences;
        this.appPermissions = appPermissions;
    }

    public String getPushToken() {
        return this.persistentStore.getPushToken();
    }

    /**
     * Queues the force-upgrade scene named by the server's x-calreren-force-upgrade-scene header.
     */
    public void onForceUpgrade(JGOSceneId sceneId) {
        // The scene id is wrapped in SceneData with its other three fields null, and the queued
        // action is given this object as well.
        this.actionQueue.enqueueAction(new ForceUpgradeAction(this, new SceneData(sceneId, null, null, null)));
    }

    public static final class NetworkDependenciesCompanion {
    }
}
