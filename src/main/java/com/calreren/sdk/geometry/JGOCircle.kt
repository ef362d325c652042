package com.calreren.sdk.geometry

import java.io.Serializable

/**
 * A circle on earth: a centre and a radius in metres.
 */
data class JGOCircle(val center: JGOPoint, val radius: Double) : Serializable {

    fun contains(point: JGOPoint): Boolean = distanceInMeters(center, point) <= radius

    companion object {
        private const val serialVersionUID = 1L
    }
}
