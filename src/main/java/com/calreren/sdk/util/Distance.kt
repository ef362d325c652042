/*
 * Represents a distance as a numeric amount with a mile or kilometer unit. Each arithmetic
 * operation turns the amount into a Double and returns a new Distance in the same unit. Equality
 * and hashing also use the Double form, so an Int 5 and a Double 5.0 in the same unit are equal.
 */
package com.calreren.sdk.util

class Distance(val amount: Number, val unit: JGODistanceUnit) : NumericValue<JGODistanceUnit> {
    override fun getValue(): Number = amount
    override fun rem(n: Double): NumericValue<JGODistanceUnit> = Distance(amount.toDouble() % n, unit)
    override fun times(n: Double): NumericValue<JGODistanceUnit> = Distance(n * amount.toDouble(), unit)
    override fun div(n: Double): NumericValue<JGODistanceUnit> = Distance(amount.toDouble() / n, unit)
    override fun negate(): NumericValue<JGODistanceUnit> = Distance(-amount.toDouble(), unit)
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Distance) return false
        return amount.toDouble() == other.amount.toDouble() && unit == other.unit
    }
    /**
     * Prints the amount as it was given, so Distance(5, MILE) shows "5 mile" while 5.0 shows "5.0
     * mile".
     */
    override fun toString(): String = "$amount ${unit.name.lowercase()}"

    /**
     * Uses 1.60934 km per mile, so 10 miles becomes 16.0934 km; converting to the same unit
     * returns this object itself.
     */
    fun convertTo(newUnit: JGODistanceUnit): Distance = when (unit) {
        JGODistanceUnit.MILE -> when (newUnit) {
            JGODistanceUnit.MILE -> this
            JGODistanceUnit.KILOMETER -> Distance(amount.toDouble() * 1.60934, JGODistanceUnit.KILOMETER)
        }
        JGODistanceUnit.KILOMETER -> when (newUnit) {
            JGODistanceUnit.MILE -> Distance(amount.toDouble() / 1.60934, JGODistanceUnit.MILE)
            JGODistanceUnit.KILOMETER -> this
        }
    }

    override fun hashCode(): Int {
        // Hash the amount as a double, matching how equals compares it
        var result = amount.toDouble().hashCode()
        result = 31 * result + unit.hashCode()
        return result
    }

    companion object {
        // A number followed by a unit name
        val quantityPattern = """(-?[\\.\d]+)\s?([a-zA-Z]+)""".toRegex()
    }
}
