/*
 * Tests whether the polygon contains the given point and passes inside or outside to the inherited
 * updateFenceStatus, returning its result as the event.
 */
package com.calreren.sdk.location.fences

import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.geometry.JGOPolygon

/**
 * A fence given as a polygon
 */
class JGOPolygonFence(val polygon: JGOPolygon) : JGOFence() {
    override fun getFenceEventForLocation(x: Double, y: Double): Int {
        return super.updateFenceStatus(
            if (polygon.contains(JGOPoint.create(x, y))) {
                FENCE_STATUS_INSIDE
            } else {
                FENCE_STATUS_OUTSIDE
            }
        )
    }

    override fun equals(other: Any?): Boolean {
        // Equality needs the other object to be a polygon fence, base-class equality and matching
        // polygons.
        return other is JGOPolygonFence && super.equals(other) && polygon == other.polygon
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
