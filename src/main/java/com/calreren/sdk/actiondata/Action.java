package com.calreren.sdk.actiondata;

import kotlin.coroutines.Continuation;

/**
 * One step run against the SDK context, possibly completing through the continuation.
 */
public interface Action {
    Object execute(SdkContext sdkContext, Continuation<Object> continuation);
}
