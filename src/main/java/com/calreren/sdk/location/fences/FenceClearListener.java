/*
 * On the clear-app-data lifecycle event, removes downloaded fences from the held JGOGeofences.
 * Other callbacks keep AppCycleAdapter's behaviour.
 */
package com.calreren.sdk.location.fences;

import com.calreren.sdk.infra.AppCycleAdapter;

public final class FenceClearListener extends AppCycleAdapter {
    public final JGOGeofences geofences;

    public FenceClearListener(JGOGeofences geofences) {
        this.geofences = geofences;
    }

    @Override
    public void onClearAppData() {
        this.geofences.removeDownloadedFences();
    }
}
