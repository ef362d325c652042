/*
 * Action whose execute always throws a RuntimeException, so it never completes and the error
 * reaches its caller.
 */
package com.calreren.sdk.actiondata;

import kotlin.coroutines.Continuation;

public final class CrashAction implements Action {
    @Override
    public final Object execute(SdkContext sdkContext, Continuation continuation) {
        throw new RuntimeException("Simulated Error");
    }

    @Override
    public final String toString() {
        return "CRASH";
    }
}
