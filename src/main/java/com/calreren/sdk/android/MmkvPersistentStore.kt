/*
 * Wraps the MMKV key-value library as typed stores that hold strings. Constructing
 * MmkvPersistentStore initializes MMKV for the app and turns its logging off, so MMKV is ready
 * before createStore opens a named instance in single-process mode. Each TypedMmkvStore turns
 * values into strings with its serializer on write and back with its deserializer on read, running
 * every operation under its own lock.
 */
package com.calreren.sdk.android

import android.content.Context
import com.calreren.sdk.persistent.KeyValueDatabase
import com.calreren.sdk.persistent.SettingsConstants
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class MmkvPersistentStore(
    appContext: Context,
    private val mmapId: String,
) : SettingsConstants() {

    init {
        MMKV.initialize(appContext)
        MMKV.setLogLevel(MMKVLogLevel.LevelNone)
    }

    class TypedMmkvStore<ValueT>(
        private val mmkv: MMKV,
        private val serializer: (key: String, value: ValueT) -> String?,
        private val deserializer: (key: String, value: String) -> ValueT?,
    ) : KeyValueDatabase() {

        /**
         * Guards each operation on this store instance, so putAll writes all of its entries
         * without another call on the same instance running between them.
         */
        private val lock = ReentrantLock()

        @Suppress("UNCHECKED_CAST")
        override fun put(value: Any, key: String) = lock.withLock {
            // The cast to ValueT is unchecked because of type erasure, so a value of the wrong
            // type only fails once the serializer uses it.
            mmkv.encode(key, serializer(key, value as ValueT))
            Unit
        }

        @Suppress("UNCHECKED_CAST")
        override fun putAll(map: Map<String, Any>) = lock.withLock {
            for ((k, v) in map.entries) {
                mmkv.encode(k, serializer(k, v as ValueT))
            }
        }

        override fun keys(): List<String> = lock.withLock {
            mmkv.allKeys()?.toList() ?: emptyList()
        }

        override fun remove(key: String) = lock.withLock {
            mmkv.removeValueForKey(key)
            Unit
        }

        override fun clear() = lock.withLock {
            mmkv.clearAll()
        }

        override fun count(): Long = lock.withLock {
            mmkv.count()
        }

        override fun read(key: String): ValueT? = lock.withLock {
            // Blank stored strings, such as "" or "  ", count as absent and return null without
            // calling the deserializer.
            mmkv.decodeString(key)
            ?.takeIf { !it.isBlank() }
            ?.let { deserializer(key, it) }
        }
    }

    fun <ValueT: Any> createStore(
        name: String?,
        serializer: (key: String, value: ValueT) -> String?,
        deserializer: (key: String, value: String) -> ValueT?
    ): TypedMmkvStore<ValueT> {
        val mmkv = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, mmapId)
        return TypedMmkvStore<ValueT>(
            mmkv = mmkv,
            serializer = serializer,
            deserializer = deserializer,
        )
    }

}
