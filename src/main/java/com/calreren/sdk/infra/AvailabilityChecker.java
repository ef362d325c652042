package com.calreren.sdk.infra;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.StateFlowImpl;

/**
 * getAvailabilityState can be observed, while the other two suspend and resolve to Boolean.
 */
public interface AvailabilityChecker {
    StateFlowImpl getAvailabilityState();

    Object isAvailable(Continuation<? super Boolean> continuation);

    Object requestAvailability(Continuation<? super Boolean> continuation);
}
