package com.calreren.sdk.infra;

import kotlinx.coroutines.Job;

/**
 * Wraps a single coroutine Job, named scope, that is fixed at construction.
 */
public final class ScopeHolder {
    public final Job scope;

    public ScopeHolder(Job scope) {
        this.scope = scope;
    }
}
