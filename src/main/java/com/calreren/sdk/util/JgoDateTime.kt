package com.calreren.sdk.util

/**
 * Pairs a JGODate with a JGOTime as a value object. Two instances are equal when both parts are
 * equal, and the hash combines the date hash and the time hash with the usual 31 multiplier.
 */
class JgoDateTime(val date: JGODate, val time: JGOTime) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JgoDateTime) return false

        if (date != other.date) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "JGODateTime(date=$date, time=$time)"
    }
}
