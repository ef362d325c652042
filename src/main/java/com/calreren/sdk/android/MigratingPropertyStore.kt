/*
 * Value store scoped by property code. The first time a key is built for a code, it copies that
 * code's old data into itself and removes the sources. The data comes from the file store under
 * "unused_variables" and from the unscoped key-value database.
 */
package com.calreren.sdk.android

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.persistent.ScopedValueStore
import com.calreren.sdk.persistent.getValueModelDatabase
import com.calreren.sdk.persistent.tryLoad
import property.PropertyCode

class MigratingPropertyStore(
    keyValueStorage: MmkvPersistentStore,
    val fileStore: FilePersistentStore,
    val logger: JGOLogger,
    threads: AndroidThreads,
) : ScopedValueStore<JGOValueModel>(
    keyValueStorage.getValueModelDatabase("prop_unused_variables")
) {
    /**
     * Codes already migrated in this process. Access is guarded by lock, so each code is migrated
     * at most once.
     */
    val migratedCodes = mutableSetOf<PropertyCode>()
    val lock = AndroidThreads.ReentrantMutex()
    val keyValues = keyValueStorage.getValueModelDatabase("unused_variables")

    override fun clear() {
        super.clear()
        fileStore.delete("unused_variables")
    }

    override fun prefixedKey(code: PropertyCode, key: String): String {
        lock.lock()
        try {
            // add returns true only for a code not seen before, so every later key for that code
            // skips the migration. The lock is reentrant, so a nested call on the same thread does
            // not block.
            if (migratedCodes.add(code)) {
                tryLoad<Map<String, Any?>>(fileStore, code, "unused_variables", logger)?.let { data ->
                    putAll(code, data.mapValues { JGOValueModel(it.value) })
                }
                fileStore.remove(code, "unused_variables")

                // The unscoped database is cleared right after the first migration, so its entries
                // go to whichever code is migrated first.
                for (key in keyValues.keys()) {
                    keyValues.read(key)?.let { put(code, key, it) }
                }
                keyValues.clear()
            }
        } finally {
            lock.unlock()
        }
        // For example, a code with rawValue 5 and the key name give "5:name".
        return "${code.rawValue}:$key"
    }
}
