package com.calreren.sdk;

import kotlin.coroutines.Continuation;

/**
 * Either returns the Boolean directly or completes later through the continuation.
 */
public interface SuspendPredicate {
    Object test(PredicateTarget target, Continuation<? super Boolean> continuation);
}
