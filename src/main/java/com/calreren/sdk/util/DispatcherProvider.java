package com.calreren.sdk.util;

import com.calreren.sdk.android.AndroidThreads;

import kotlinx.coroutines.k1_2;
import kotlinx.coroutines.u0_2;

/**
 * Supplies coroutine dispatchers for main, IO, unconfined and default work, plus a shared
 * lifecycle mutex.
 */
public interface DispatcherProvider {
    k1_2 getMainDispatcher();
    u0_2 getIODispatcher();
    kotlinx.coroutines.scheduling.a_2 getUnconfinedDispatcher();
    kotlinx.coroutines.scheduling.b_2 getDefaultDispatcher();

    AndroidThreads.ReentrantMutex getLifecycle();
    boolean isDebug();
}
