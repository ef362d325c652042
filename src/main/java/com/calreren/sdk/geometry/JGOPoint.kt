package com.calreren.sdk.geometry

import java.io.Serializable
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A point on earth in degrees.
 */
data class JGOPoint(val latitude: Double, val longitude: Double) : Serializable {

    /** Metres from this point to the edge of the circle; negative when the point is inside it. */
    fun distanceToCircle_meters(circle: JGOCircle): Double = distanceInMeters(this, circle.center) - circle.radius

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun of(latitude: Double, longitude: Double) = JGOPoint(latitude, longitude)

        @JvmStatic
        fun create(latitude: Double, longitude: Double) = JGOPoint(latitude, longitude)

        @JvmStatic
        fun fromCoordinates(latitude: Double, longitude: Double) = JGOPoint(latitude, longitude)
    }
}

private const val EARTH_RADIUS_METERS = 6_371_008.8
private const val METERS_PER_MILE = 1_609.344

/** Great-circle (haversine) distance in metres. */
fun distanceInMeters(a: JGOPoint, b: JGOPoint): Double {
    val lat1 = Math.toRadians(a.latitude)
    val lat2 = Math.toRadians(b.latitude)
    val dLat = lat2 - lat1
    val dLon = Math.toRadians(b.longitude - a.longitude)
    val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
    return 2 * EARTH_RADIUS_METERS * asin(sqrt(h.coerceIn(0.0, 1.0)))
}

/** Great-circle (haversine) distance in miles. */
fun haversineDistance(a: JGOPoint, b: JGOPoint): Double = distanceInMeters(a, b) / METERS_PER_MILE
