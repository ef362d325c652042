/*
 * Holds mutable lifecycle flags, one mutex for starting and one for stopping, and a Boolean state
 * flow. All flags begin false, and both mutexes are created unlocked.
 */
package com.calreren.sdk.infra;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.sync.MutexKt;

public final class LoadingState {
    /**
     * Reads the current value of state, which begins at FALSE, so this returns false until the
     * flow is set to true.
     */
    public final boolean isActive() {
        return (Boolean) state.getValue();
    }

    public final Mutex startMutex = MutexKt.Mutex(false);
    public final Mutex stopMutex = MutexKt.Mutex(false);
    public boolean started;
    public boolean stopped;
    public boolean paused;
    public boolean viewCreated;
    public boolean contentStarted;
    public final MutableStateFlow<Boolean> state = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(Boolean.FALSE);
}
