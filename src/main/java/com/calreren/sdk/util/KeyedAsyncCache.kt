package com.calreren.sdk.util

import kotlinx.coroutines.sync.withLock

/**
 * Runs [factory], then removes [key] from the pending entries while holding the mutex
 */
internal suspend fun <K : Any, V> DistinctCoroutineScope<K, V>.runFactory(key: K, factory: suspend () -> V?): V? {
    // Runs outside the lock; a null result still clears the entry.
    val res = factory()
    mutex.withLock {
        entries.remove(key)
    }
    return res
}
