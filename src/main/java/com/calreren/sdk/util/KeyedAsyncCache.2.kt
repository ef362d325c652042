package com.calreren.sdk.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class KeyedAsyncCache<KeyT : Any, ValueT>(private val scope: CoroutineScope) {
    private val entries = mutableMapOf<KeyT, Deferred<ValueT>>()
    private val mutex = Mutex()

    // Concurrent calls with the same key share one running job
    suspend fun getOrAsync(action: suspend () -> ValueT, key: KeyT): Deferred<ValueT> = mutex.withLock {
        entries[key] ?: scope.async {
            try {
                action()
            } finally {
                mutex.withLock { entries.remove(key) }
            }
        }.also { entries[key] = it }
    }
}
