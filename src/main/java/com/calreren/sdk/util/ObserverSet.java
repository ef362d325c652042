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
}
