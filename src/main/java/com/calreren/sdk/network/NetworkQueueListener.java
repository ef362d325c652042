/*
 * Resets the network queue's same-device header flag when views stop, app data is cleared or
 * content resumes. Other AppCycleAdapter callbacks keep their inherited behaviour.
 */
package com.calreren.sdk.network;

import com.calreren.sdk.infra.AppCycleAdapter;

public final class NetworkQueueListener extends AppCycleAdapter {
    /**
     * The header provider is fetched from the queue on each event rather than held here.
     */
    public final JGONetworkQueue queue;

    public NetworkQueueListener(JGONetworkQueue queue) {
        this.queue = queue;
    }

    /**
     * Each of these lifecycle events clears the header provider's same-device flag.
     */
    @Override
    public void onAllViewsStopped() {
        this.queue.getHeaderProvider().setSameDevice(false);
    }

    @Override
    public void onClearAppData() {
        this.queue.getHeaderProvider().setSameDevice(false);
    }

    @Override
    public void onContentResumed() {
        this.queue.getHeaderProvider().setSameDevice(false);
    }
}
