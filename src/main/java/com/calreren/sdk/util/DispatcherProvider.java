/*
 * Supplies the coroutine dispatchers for main, IO, unconfined and default work, plus a reentrant
 * mutex and a check for whether the current thread is the main thread.
 */
package com.calreren.sdk.util;

import com.calreren.sdk.android.AndroidThreads;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public interface DispatcherProvider {
    MainCoroutineDispatcher getMainDispatcher();
    ExecutorCoroutineDispatcher getIODispatcher();
    CoroutineDispatcher getUnconfinedDispatcher();
    CoroutineDispatcher getDefaultDispatcher();

    AndroidThreads.ReentrantMutex getLifecycle();
    boolean isMainThread();
}
