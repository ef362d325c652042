package com.calreren.sdk.util

import kotlin.reflect.KProperty

/**
 * A lazy value tied to a key: it is created from the current key on first read, and created again
 * whenever the key read on a later access differs from the one it was made for (for example when
 * the active property changes).
 */
class KeyedLazy<K, V>(
    private val key: () -> K,
    private val create: (K) -> V,
) {
    private var current: Pair<K, V>? = null

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>): V {
        val k = key()
        current?.let { (madeFor, value) -> if (madeFor == k) return value }
        return create(k).also { current = k to it }
    }
}
