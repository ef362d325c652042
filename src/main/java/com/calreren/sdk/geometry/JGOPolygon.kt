package com.calreren.sdk.geometry

import java.io.Serializable
import kotlin.math.cos
import kotlin.math.hypot

/**
 * A polygon on earth given by its vertices in order.
 */
data class JGOPolygon(val points: List<JGOPoint>) : Serializable {

    /** Even-odd ray casting over latitude/longitude. */
    fun contains(point: JGOPoint): Boolean {
        var inside = false
        var j = points.size - 1
        for (i in points.indices) {
            val pi = points[i]
            val pj = points[j]
            if ((pi.latitude > point.latitude) != (pj.latitude > point.latitude) &&
                point.longitude < (pj.longitude - pi.longitude) * (point.latitude - pi.latitude) /
                (pj.latitude - pi.latitude) + pi.longitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /** The smallest circle holding every vertex, or null for a polygon without vertices. */
    val smallestEnclosingCircle: JGOCircle? by lazy { enclosingCircle(points) }

    companion object {
        private const val serialVersionUID = 1L
    }
}

/**
 * Welzl's algorithm (iterative form) on a local flat projection of the points; the radius is then the
 * largest great-circle distance from the centre to a point, so every point lies inside.
 */
private fun enclosingCircle(points: List<JGOPoint>): JGOCircle? {
    if (points.isEmpty()) return null
    val scale = cos(Math.toRadians(points.map { it.latitude }.average()))
    val xy = points.map { doubleArrayOf(it.longitude * scale, it.latitude) }
    var c = xy[0].copyOf()
    var r = 0.0
    fun inside(p: DoubleArray) = hypot(p[0] - c[0], p[1] - c[1]) <= r * (1 + 1e-12) + 1e-12
    for (i in xy.indices) {
        if (inside(xy[i])) continue
        c = xy[i].copyOf(); r = 0.0
        for (j in 0 until i) {
            if (inside(xy[j])) continue
            c = doubleArrayOf((xy[i][0] + xy[j][0]) / 2, (xy[i][1] + xy[j][1]) / 2)
            r = hypot(xy[i][0] - c[0], xy[i][1] - c[1])
            for (k in 0 until j) {
                if (inside(xy[k])) continue
                val (ax, ay) = xy[i][0] to xy[i][1]
                val (bx, by) = xy[j][0] to xy[j][1]
                val (cx, cy) = xy[k][0] to xy[k][1]
                val d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by))
                if (d == 0.0) continue
                val ux = ((ax * ax + ay * ay) * (by - cy) + (bx * bx + by * by) * (cy - ay) + (cx * cx + cy * cy) * (ay - by)) / d
                val uy = ((ax * ax + ay * ay) * (cx - bx) + (bx * bx + by * by) * (ax - cx) + (cx * cx + cy * cy) * (bx - ax)) / d
                c = doubleArrayOf(ux, uy)
                r = hypot(ax - ux, ay - uy)
            }
        }
    }
    val center = JGOPoint(c[1], c[0] / scale)
    return JGOCircle(center, points.maxOf { distanceInMeters(center, it) })
}
