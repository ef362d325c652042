package com.calreren.sdk.infra;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.StateFlow;

/**
 * getAvailabilityState can be observed, while the other two suspend and resolve to Boolean.
 */
public interface AvailabilityChecker {
    StateFlow<Boolean> getAvailabilityState();

    Object isAvailable(Continuation<? super Boolean> continuation);

    Object requestAvailability(Continuation<? super Boolean> continuation);
}
