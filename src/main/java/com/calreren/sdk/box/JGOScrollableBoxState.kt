/*
 * Holds the horizontal and vertical scroll offsets of a scrollable box, serialized as a
 * JGOBoxInstanceState subtype under the name "scrollable".
 */
package com.calreren.sdk.box

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("scrollable")
class JGOScrollableBoxState(
    val scrollX: Float,
    val scrollY: Float
) : JGOBoxInstanceState() {
    override fun toString(): String = "JGOScrollableBoxState(scrollX=$scrollX, scrollY=$scrollY)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGOScrollableBoxState) return false
        // compareTo treats NaN as equal to itself and tells 0f apart from -0f, which keeps equals
        // consistent with Float.hashCode.
        if (scrollX.compareTo(other.scrollX) != 0) return false
        if (scrollY.compareTo(other.scrollY) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = scrollX.hashCode()
        result = 31 * result + scrollY.hashCode()
        return result
    }

}
