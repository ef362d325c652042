/*
 * Holds a box's size and offset in dp as a value object, with equality and hashing on both fields;
 * ZERO pairs the zero size with the zero offset.
 */
package com.calreren.sdk.box

class DpBounds(val size: DpSize, val offset: DpOffset) {
    companion object {
        val ZERO = DpBounds(DpSize.ZERO, DpOffset.ZERO)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DpBounds) return false

        if (size != other.size) return false
        if (offset != other.offset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = size.hashCode()
        result = 31 * result + offset.hashCode()
        return result
    }

    override fun toString(): String = "DpBounds(size=$size, offset=$offset)"
}
