/*
 * Decides whether a point lies inside or outside a circle and passes that status to the base
 * class. The base class's updateFenceStatus turns the status into the event value that is
 * returned.
 */
package com.calreren.sdk.location.fences

import com.calreren.sdk.geometry.JGOCircle
import com.calreren.sdk.geometry.JGOPoint

/**
 * JGOFence subclass that represents a geographic fence (a circle inscribed on earth)
 */
internal class JGOCircleFence(
    val circle: JGOCircle
) : JGOFence() {

    override fun getFenceEventForLocation(latitude: Double, longitude: Double): Int {
        val location = JGOPoint.of(latitude, longitude)
        val status = if(circle.contains(location)) {
            JGOFence.FENCE_STATUS_INSIDE
        } else {
            JGOFence.FENCE_STATUS_OUTSIDE
        }
        return super.updateFenceStatus(status)
    }

    companion object {
        private const val serialVersionUID: Long = 1
    }

    /**
     * Equality adds the circle to the base class comparison.
     */
    override fun equals(other: Any?): Boolean {
        return other is JGOCircleFence &&
            super.equals(other) &&
            circle == other.circle
    }
}
