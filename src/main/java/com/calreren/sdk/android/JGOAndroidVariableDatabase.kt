/*
 * Moves each property's variables out of the old file store into the key/value store the first
 * time checkProperty sees that property. The saved map is loaded from the "variables" file, each
 * entry is passed to migrateVariable, and the file is then removed. completedProperties gives a
 * lock-free fast path, while migratedProperties is only touched under the reentrant lock, so one
 * caller does each migration.
 */
package com.calreren.sdk.android

import property.PropertyCode
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOPersistedVariableStore
import com.calreren.sdk.persistent.JGOPersistentStore
import com.calreren.sdk.persistent.tryLoad
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.withLock
import java.util.Collections

/**
 * An android variable store that moves variables from the old file storage
 * into the key/value storage the first time a property is used
 */
internal class JGOAndroidVariableDatabase(
    keyValueStorage: MmkvPersistentStore,
    fileStore: FilePersistentStore,
    private val logger: JGOLogger,
    threads: AndroidThreads
) : JGOPersistedVariableStore(keyValueStorage) {

    private val persistentStore: JGOPersistentStore = fileStore

    private val migratedProperties = mutableSetOf<PropertyCode>()

    private val completedProperties: MutableSet<PropertyCode> = Collections.synchronizedSet(mutableSetOf())

    private val lock: Lockable = AndroidThreads.ReentrantMutex()

    override fun checkProperty(propertyCode: PropertyCode) {
        // A property is added here only after its file is removed, so finished properties skip the
        // lock.
        if (propertyCode in completedProperties) return
        lock.withLock {
            if (propertyCode in migratedProperties) return@withLock
            // The property is marked before loading, so if a later step throws it is not retried
            // here, yet it never reaches completedProperties.
            migratedProperties += propertyCode
            logger.info("JGOAndroidVariableDatabase") {
                "Migrating variables from file storage to key/value store"
            }
            tryLoad<Map<String, JGOVariable>>(
                store = persistentStore,
                propertyCode = propertyCode,
                filename = "variables",
                logger = logger
            )?.forEach {
                migrateVariable(propertyCode, key = VariableKey(it.key), variable = it.value.toPersistedVariable())
            }
            persistentStore.remove(propertyCode, "variables")
            completedProperties += propertyCode
        }
    }

    companion object
}
