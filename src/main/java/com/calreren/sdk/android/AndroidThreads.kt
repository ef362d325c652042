/*
 * Supplies the coroutine dispatchers, the main-thread check and the lock type that
 * DispatcherProvider asks for. They are backed by kotlinx Dispatchers and java.util.concurrent.
 */
package com.calreren.sdk.android

import android.os.Build
import android.os.Looper
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

class AndroidThreads : DispatcherProvider {
    init {
        Runtime.getRuntime().addShutdownHook(object : Thread() {
            override fun run() {
                this@AndroidThreads.javaClass
            }
        })
    }

    /**
     * Adapts ReentrantLock to Lockable. The thread that holds it may lock it again, and each lock
     * must be matched by an unlock from that same thread.
     */
    class ReentrantMutex : Lockable {
        val lock = ReentrantLock()
        override fun lock() {
            lock.lock()
        }

        override fun unlock() {
            lock.unlock()
        }
    }

    override fun getDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
    override fun getUnconfinedDispatcher(): CoroutineDispatcher =
        Dispatchers.IO
    /**
     * With immediate, a block already on the main thread runs at once instead of being posted to
     * run later.
     */
    override fun getMainDispatcher(): MainCoroutineDispatcher = Dispatchers.Main.immediate
    /**
     * Looper.isCurrentThread exists only from API 23, so older devices compare the current thread
     * with the main looper's thread.
     */
    override fun isMainThread(): Boolean =
        if (Build.VERSION.SDK_INT >= 23) {
            Looper.getMainLooper().isCurrentThread
        } else {
            @Suppress("DEPRECATION")
            Thread.currentThread() == Looper.getMainLooper().thread
        }
    /**
     * Each call returns a new mutex, so callers that must share a lock have to keep and share the
     * returned instance.
     */
    override fun getLifecycle(): ReentrantMutex =
        ReentrantMutex()

    /**
     * Each call creates a new fixed pool of three threads. The caller owns that dispatcher and
     * must close it to stop those threads.
     */
    override fun getIODispatcher(): ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(3).asCoroutineDispatcher()
}
