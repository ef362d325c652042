/*
 * Holds one location fix and renders it as text, either as a slash-separated extra string or as a
 * "lat,lon" pair. A fix counts as valid only when both latitude and longitude are strictly above
 * -1000, so INVALID, whose number fields are all -1000, makes both IfValid methods return null.
 * Equality compares floats with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
 * matches the bit-based Float.hashCode used in hashCode.
 */
package com.calreren.sdk.location

import com.calreren.sdk.util.formatFixedDecimals
import kotlin.math.roundToInt

class JGOLocationFix(
    val latitude: Float,
    val longitude: Float,
    val altitude: Float,
    val accuracy: Float,
    val bearing: Float,
    val speed: Float,
    val timestamp: Long,
    val provider: String?,
) {
    companion object {
        val INVALID = JGOLocationFix(
            latitude = -1000f,
            longitude = -1000f,
            altitude = -1000f,
            accuracy = -1000f,
            bearing = -1000f,
            speed = -1000f,
            timestamp = 0,
            provider = null
        )

        /**
         * roundToInt throws on NaN, so NaN and both infinities become 0; other values round half
         * up, e.g. 12.5 becomes 13 and -0.4 becomes 0.
         */
        private fun Float.toIntOrZero(): Int =
            if (isInfinite() || isNaN()) 0 else roundToInt()
    }

    /**
     * With altitude 12.4, speed 3.6, bearing 90, timestamp 1000 and provider "gps", this gives
     * "12/<accuracy>/0/4/90/1000/gps", where accuracy is written by formatFixedDecimals(2); a null
     * provider is appended as the text "null".
     */
    fun toLocationExtra(): String = StringBuilder().apply {
        // altitude/accuracy/0/speed/bearing/timestamp/provider
        append(altitude.toIntOrZero())
        append('/')
        append(accuracy.formatFixedDecimals(2))
        append("/0/")
        append(speed.toIntOrZero())
        append('/')
        append(bearing.toIntOrZero())
        append('/')
        append(timestamp)
        append('/')
        append(provider)
    }.toString()

    /**
     * Only latitude and longitude are checked; a fix with exactly -1000 in either is treated as
     * invalid, while the other fields may still hold -1000.
     */
    fun locationExtraIfValid(): String? {
        if (latitude > -1000 && longitude > -1000) {
            return toLocationExtra()
        }
        return null
    }

    /**
     * Floats are printed with Kotlin's default Float formatting, e.g. "1.5,2.25".
     */
    fun coordinatesIfValid(): String? = if (latitude > -1000 && longitude > -1000) {
        "$latitude,$longitude"
    } else {
        // invalid location
        null
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + altitude.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + bearing.hashCode()
        result = 31 * result + speed.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (provider?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "JGOLocationFix(latitude=$latitude, longitude=$longitude, altitude=$altitude, accuracy=$accuracy, bearing=$bearing, speed=$speed, timestamp=$timestamp, provider=$provider)"

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is JGOLocationFix) {
            return false
        }
        if (latitude.compareTo(other.latitude) != 0) {
            return false
        }
        if (longitude.compareTo(other.longitude) != 0) {
            return false
        }
        if (altitude.compareTo(other.altitude) != 0) {
            return false
        }
        if (accuracy.compareTo(other.accuracy) != 0) {
            return false
        }
        if (bearing.compareTo(other.bearing) != 0) {
            return false
        }
        if (speed.compareTo(other.speed) != 0) {
            return false
        }
        if (timestamp != other.timestamp) {
            return false
        }
        if (provider != other.provider) {
            return false
        }
        return true
    }
}
