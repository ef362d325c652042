/*
 * A suspending request for an app permission that resumes with a JGOAccessLevel, plus a cancel
 * call.
 */
package com.calreren.sdk.infra;

import kotlin.coroutines.Continuation;

public interface PermissionRequester {
    Object requestPermission(JGOAppPermission jgoAppPermission, Continuation<? super JGOAccessLevel> continuation);

    void cancel();
}
