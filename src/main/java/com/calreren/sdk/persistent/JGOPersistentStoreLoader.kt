/*
 * Connects persistence to change signals. Once constructed, every fence change writes the fences
 * under the active property code, and every beacon change reloads the beacon repository. reload
 * and saveAll load and save on demand.
 */
package com.calreren.sdk.persistent

import beacon.BeaconRepository
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.location.fences.JGOGeofences
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.util.observe2

/**
 * Saves fences whenever they change and loads persisted fences, beacons and variables.
 */
class JGOPersistentStoreLoader(
    private val variableRepository: JGOVariableRepository,
    val geofences: JGOGeofences,
    val beaconRepository: BeaconRepository,
    variableDatabase: PersistedVariableStore,
    unusedVariableDatabase: KeyValueStore<JGOValueModel>,
    fenceDatabase: FenceStore
) {
    init {
        geofences.fencesChangedSignal.observe2 {
            // Each change writes the whole current fence list, not only the changed fences.
            geofences.fenceDatabase.saveFences(
                geofences.propertyManager.activePropertyCode,
                geofences.fences
            )
        }
        beaconRepository.beaconsChangedSignal.observe2 { beaconRepository.reload() }
    }

    /**
     * Loads fences, then beacons, then variables from disk, in that order.
     */
    fun reload() {
        geofences.reload()
        beaconRepository.load()
        variableRepository.loadVariablesFromDisk()
    }

    /** Writes the current fences under the active property code. */
    fun saveAll() {
        geofences.fenceDatabase.saveFences(geofences.propertyManager.activePropertyCode, geofences.fences)
    }
}
