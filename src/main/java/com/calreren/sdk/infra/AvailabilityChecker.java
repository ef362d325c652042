/*
 * Exposes feature availability as a Boolean state flow. It also offers two suspending checks, one
 * for Bluetooth and one for high-accuracy location, each resuming with a Boolean.
 */
package com.calreren.sdk.infra;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.StateFlow;

public interface AvailabilityChecker {
    StateFlow<Boolean> getAvailabilityState();

    Object awaitBluetoothEnabled(Continuation<? super Boolean> continuation);

    Object awaitHighAccuracyLocationEnabled(Continuation<? super Boolean> continuation);
}
