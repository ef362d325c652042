/*
 * Flow that hands each collector straight to a wrapped upstream flow, with no operators added, so
 * collecting it behaves like collecting the upstream.
 */
package com.calreren.sdk.util;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowWrapper<T> implements Flow<T> {
    public final Flow<T> upstream;

    public FlowWrapper(Flow<T> upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        return this.upstream.collect(collector, continuation);
    }
}
