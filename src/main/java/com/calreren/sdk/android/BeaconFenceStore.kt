/*
 * Persists geofence data per property code through a shared persistent store. Fence maps are kept
 * under the key "fences" and other fence data under "beacons". Each load or save passes the
 * property code, its key and the logger to the tryLoad or trySave helpers, so the two kinds of
 * data are read and written separately.
 */
package com.calreren.sdk.android

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.persistent.FenceStore
import com.calreren.sdk.persistent.JGOPersistentStore
import com.calreren.sdk.persistent.tryLoad
import com.calreren.sdk.persistent.trySave
import property.PropertyCode

internal class BeaconFenceStore(
    store: FilePersistentStore,
    private val logger: JGOLogger,
) : FenceStore {

    private val store: JGOPersistentStore = store

    override fun loadFences(propertyCode: PropertyCode): Map<String, JGOFence>? =
        tryLoad<Map<String, JGOFence>>(store, propertyCode, "fences", logger)

    override fun saveFences(propertyCode: PropertyCode, fences: Map<String, JGOFence>) {
        trySave(store, propertyCode, "fences", fences, logger)
    }

    override fun loadFenceData(propertyCode: PropertyCode): HashMap<String, Any>? =
        tryLoad<HashMap<String, Any>>(store, propertyCode, "beacons", logger)

    override fun saveFenceData(propertyCode: PropertyCode, map: HashMap<String, Any>) {
        trySave(store, propertyCode, "beacons", map, logger)
    }
}
