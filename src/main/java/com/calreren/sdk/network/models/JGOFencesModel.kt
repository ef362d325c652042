/*
 * Holds a geofence payload decoded with kotlinx.serialization: optional lists of circle, polygon
 * and beacon fences, with positions given as nested LatLng values. Every property has a default,
 * so a key missing from the JSON decodes to null, NaN or Int.MIN_VALUE instead of failing.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key polys fills the polygons list.
 */
@Serializable
data class JGOFencesModel(
    @SerialName("circles") val circles: List<Circle>? = null,
    @SerialName("polys") val polygons: List<Polygon>? = null,
    @SerialName("beacons") val beacons: List<Beacon>? = null
) {
    /**
     * In all three fence types, the JSON key url fills the trigger property.
     */
    @Serializable
    data class Circle(
        @SerialName("center") val center: LatLng? = null,
        @SerialName("radius") val radius: Double = Double.NaN,
        @SerialName("fence_id") val fenceId: Int = Int.MIN_VALUE,
        @SerialName("label") val label: String? = null,
        @SerialName("url") val trigger: String? = null,
        @SerialName("ttl") val ttl: Int = Int.MIN_VALUE
    )

    @Serializable
    data class Polygon(
        @SerialName("points") val points: List<LatLng>? = null,
        @SerialName("fence_id") val fenceId: Int = Int.MIN_VALUE,
        @SerialName("label") val label: String? = null,
        @SerialName("url") val trigger: String? = null,
        @SerialName("ttl") val ttl: Int = Int.MIN_VALUE
    )

    /**
     * Beacon reads its fenceId from the id key, unlike Circle and Polygon, which use fence_id.
     */
    @Serializable
    data class Beacon(
        @SerialName("position") val position: LatLng? = null,
        @SerialName("id") val fenceId: Int = Int.MIN_VALUE,
        @SerialName("label") val label: String? = null,
        @SerialName("url") val trigger: String? = null,
        @SerialName("ttl") val ttl: Int = Int.MIN_VALUE,
        @SerialName("major") val major: Int = Int.MIN_VALUE,
        @SerialName("minor") val minor: Int = Int.MIN_VALUE,
        @SerialName("uuid") val uuid: String? = null
    )

    /**
     * A missing coordinate stays NaN, and NaN never equals anything, so only isNaN detects it.
     */
    @Serializable
    data class LatLng(
        @SerialName("latitude") val latitude: Double = Double.NaN,
        @SerialName("longitude") val longitude: Double = Double.NaN
    )
}
