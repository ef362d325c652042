package com.calreren.sdk.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs [factory], then removes [key] from the pending entries while holding the mutex
 */
internal suspend fun <K : Any, V> KeyedAsyncCache<K, V>.runFactory(key: K, factory: suspend () -> V?): V? {
    // Runs outside the lock; a null result still clears the entry.
    val res = factory()
    mutex.withLock {
        entries.remove(key)
    }
    return res
}

internal class KeyedAsyncCache<KeyT : Any, ValueT>(private val scope: CoroutineScope) {
    val entries = mutableMapOf<KeyT, Deferred<ValueT>>()
    val mutex = Mutex()

    // Concurrent calls with the same key share one running job
    suspend fun getOrAsync(action: suspend () -> ValueT, key: KeyT): Deferred<ValueT> = mutex.withLock {
        entries[key] ?: scope.async {
            try {
                action()
            } finally {
                withContext(NonCancellable) { mutex.withLock { entries.remove(key) } }
            }
        }.also { entries[key] = it }
    }
}
