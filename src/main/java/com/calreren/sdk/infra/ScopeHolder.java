package com.calreren.sdk.infra;

import kotlinx.coroutines.d1_2;
import kotlinx.coroutines.t1_2;

/**
 * Stores the scope given at construction. The field is final and never reassigned.
 */
public final class ScopeHolder {
    public final d1_2 scope;

    public ScopeHolder(t1_2 scope) {
        this.scope = scope;
    }
}
