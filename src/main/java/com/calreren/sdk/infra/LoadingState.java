package com.calreren.sdk.infra;

import ac.CoroutineUtils;
import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.sync.MutexImpl;

/**
 * Start and stop each lock their own mutex. state begins FALSE, and isActive unboxes it.
 */
public final class LoadingState {
    public final boolean isActive() {
        return (Boolean) state.getValue();
    }

    public final MutexImpl startMutex = CoroutineUtils.createMutex();
    public final MutexImpl stopMutex = CoroutineUtils.createMutex();
    public boolean started;
    public boolean stopped;
    public boolean paused;
    public final StateFlowImpl state = kotlinx.coroutines.flow.h_2.a(Boolean.FALSE);
}
