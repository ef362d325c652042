package com.calreren.sdk.location.fences

import com.calreren.sdk.geometry.JGOCircle

/**
 * Provides an interface for hardware devices that can react to entry and exit events into geofences
 */
interface GeofenceProvider {
    /**
     * Register new geofences
     *
     * @param geofences the geofences to register
     */
    suspend fun registerFences(geofences: List<Geofence2>)

    /**
     * Remove geofences from the list of active geofences
     *
     * @param ids the ids of the geofences to remove
     */
    suspend fun removeFences(ids: ArrayList<String>)

    /**
     * Gets the capacity for this geofence provider
     */
    fun getCapacity(): Int

    /**
     * Resets the geofence provider
     */
    suspend fun reset()

    /**
     * A circular fence with an id; equality and hashing use both id and circle.
     */
    class Geofence2(
        val id: String,
        val circle: JGOCircle
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Geofence2) return false

            // The same id with a different circle counts as a different fence.
            if (id != other.id) return false
            if (circle != other.circle) return false

            return true
        }

        // Hashes the same fields as equals, so equal fences hash alike: 31 * id.hashCode() +
        // circle.hashCode().
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + circle.hashCode()
            return result
        }

        override fun toString(): String {
            return "Geofence(id=$id, circle=$circle)"
        }
    }
}
