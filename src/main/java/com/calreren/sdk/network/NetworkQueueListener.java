package com.calreren.sdk.network;

import com.calreren.sdk.infra.AppCycleAdapter;

public final class NetworkQueueListener extends AppCycleAdapter {
    public final JGONetworkQueue queue;

    public NetworkQueueListener(JGONetworkQueue queue) {
        this.queue = queue;
    }

    /**
     * Each of these lifecycle events switches the header provider off by setting active to false.
     */
    @Override
    public void onAllViewsStopped() {
        this.queue.headerProvider.active = false;
    }

    @Override
    public void onClearAppData() {
        this.queue.headerProvider.active = false;
    }

    @Override
    public void onContentResumed() {
        this.queue.headerProvider.active = false;
    }
}
