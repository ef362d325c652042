package com.calreren.sdk.persistent

/**
 * One named key-value store of the app (one MMKV file per name), holding values of one type
 * encoded as strings. ScopedValueStore prefixes its keys with a property code.
 */
abstract class KeyValueDatabase {
    abstract fun put(value: Any, key: String)

    abstract fun putAll(map: Map<String, Any>)

    abstract fun keys(): List<String>

    abstract fun remove(key: String)

    abstract fun clear()

    abstract fun count(): Long

    abstract fun read(key: String): Any?
}
