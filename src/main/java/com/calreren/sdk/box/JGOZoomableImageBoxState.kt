/*
 * Serializable snapshot of an image box's pan offsets and zoom, stored as a JGOBoxInstanceState
 * subtype under the name panzoom.
 */
package com.calreren.sdk.box

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("panzoom")
internal class JGOZoomableImageBoxState(
    @SerialName("x")
    val panX: Float,
    @SerialName("y")
    val panY: Float,
    val zoom: Float
) : JGOBoxInstanceState() {
    override fun toString(): String =
        "JGOZoomableImageBoxState(x=$panX, y=$panY, zoom=$zoom)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGOZoomableImageBoxState) return false

        // compareTo gives a total order where NaN matches NaN, keeping equals consistent with
        // hashCode.
        if (panX.compareTo(other.panX) != 0) return false
        if (panY.compareTo(other.panY) != 0) return false
        if (zoom.compareTo(other.zoom) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = panX.hashCode()
        result = 31 * result + panY.hashCode()
        result = 31 * result + zoom.hashCode()
        return result
    }
}
