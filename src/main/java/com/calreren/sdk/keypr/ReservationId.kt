/*
 * Wraps a non-blank reservation id string, throwing IllegalArgumentException for blank input;
 * equality, hashing and ordering all go by that string, so ids sort lexicographically.
 */
package com.calreren.sdk.keypr

class ReservationId(id: String) : Comparable<ReservationId> {
    companion object

    val value = id

    init {
        require(id.isNotBlank())
    }

    override fun toString(): String = value

    override operator fun compareTo(other: ReservationId): Int = value.compareTo(other.value)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ReservationId) {
            return false
        }
        if (value != other.value) {
            return false
        }
        return true
    }

    override fun hashCode(): Int = value.hashCode()
}
