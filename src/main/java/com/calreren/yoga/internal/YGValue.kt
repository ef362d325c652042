/*
 * Pairs a float amount with a YGUnit and compares both fields by value.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGUnit

class YGValue(val value: Float, val unit: YGUnit) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YGValue) return false
        // Float.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // how Float.hashCode hashes these values.
        if (value.compareTo(other.value) != 0) return false
        if (unit != other.unit) return false
        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + unit.hashCode()
        return result
    }

    override fun toString(): String {
        return "YGValue(value=$value, unit=$unit)"
    }
}
