package com.calreren.sdk.util;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.EmptySet;

public final class ObserverSet<ObserverT> {
    /**
     * Starts empty; the whole set sits in an AtomicReference so it is swapped as one value.
     */
    public final AtomicReference<Set<ObserverT>> observers =
            new AtomicReference<Set<ObserverT>>((Set) EmptySet.INSTANCE);

    public AtomicReference<Set<ObserverT>> getObserverRef() {
        return observers;
    }

    /** Adds the observer by swapping in a copy of the set; the handle swaps it out again. */
    public Cancellable subscribe(ObserverT observer) {
        app.support.AppUtils.updateAtomic(observers, set -> kotlin.collections.SetsKt.plus(set, observer));
        return () -> app.support.AppUtils.updateAtomic(observers, set -> kotlin.collections.SetsKt.minus(set, observer));
    }
}
