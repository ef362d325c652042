package com.calreren.sdk.jslite

import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Distance
import com.calreren.sdk.util.Money
import com.calreren.sdk.util.NumericValue
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.isTruthy
import com.calreren.sdk.util.toDistance
import com.calreren.sdk.util.toJsonString
import com.calreren.sdk.util.toMeasurement
import kotlin.math.abs

/**
 * This contains helper methods for handling primitive operations
 */
class ExpressionOperators(
    val localization: PhoneNumberFormatter,
    val evaluator: TypeConverter,
    private val contextProvider: LocaleManager,
) {

    companion object {
        /**
         * Unparseable strings and unhandled types become NaN, which later equality checks treat as
         * never equal. Null counts as 0.0.
         */
        fun toDouble(value: Any?): Double {
            return when (value) {
                is Number -> value.toDouble()
                is String -> {
                    value.toDoubleOrNull() ?: Double.NaN
                }

                is Boolean -> if (value) 1.0 else 0.0
                is Timestamp -> value.epochSeconds.toDouble()
                is NumericValue<*> -> value.value.toDouble()
                null -> 0.0
                else -> Double.NaN
            }
        }

        /**
         * Blank strings give null rather than 0. Strings like "3.7" are truncated to 3.
         */
        fun toLong(value: Any?): Long? {
            return when (value) {
                is Number -> value.toLong()
                is String -> {
                    if (value.isBlank()) {
                        null
                    } else {
                        value.toLongOrNull()
                            ?: value.toDoubleOrNull()?.toLong() // convert to long anyway
                    }
                }

                is Boolean -> if (value) 1L else 0L
                is Timestamp -> value.epochSeconds
                is NumericValue<*> -> value.value.toLong()
                is List<*> -> {
                    // A list counts by size only: empty is 0, one element is 1 whatever that
                    // element is, and larger lists give null.
                    when (value.size) {
                        0 -> 0L
                        1 -> 1L
                        else -> null
                    }
                }

                null -> 0L
                else -> null
            }
        }
    }

    fun toFloat(value: Any?): Float {
        return when (value) {
            is Number -> value.toFloat()
            is String -> value.toDoubleOrNull()?.toFloat() ?: Float.NaN
            is Boolean -> if (value) 1f else 0f
            is Timestamp -> value.epochSeconds.toFloat()
            is NumericValue<*> -> value.value.toFloat()
            null -> 0f
            else -> Float.NaN
        }
    }

    /* This is a small helper method to simplify evaluating<, >, <=, or >= */
    fun <T: Comparable<T>> compareWithOperator(
        left: T,
        right: T,
        op: String
    ): Boolean {
        // Only the four ordering operators are accepted; any other op throws.
        return when(op) {
            "<" -> left.compareTo(right) < 0
            ">" -> left.compareTo(right) > 0
            "<=" -> left.compareTo(right) <= 0
            ">=" -> left.compareTo(right) >= 0
            else -> throw IllegalArgumentException("Invalid operator: $op")
        }
    }

    fun toStringValue(
        value: Any?,
        convertBooleansToNumberStrings: Boolean = false,
    ): String {
        // When the flag is set, booleans become "1"/"0", so true matches "1" but not "true". Other
        // values go through JSON, and null becomes "null".
        return when (value) {
            is String -> value
            is Boolean -> if (convertBooleansToNumberStrings) {
                if (value) "1" else "0"
            } else {
                value.toString()
            }

            is Timestamp -> {
                localization.formatDate(value, "", null, contextProvider.getLocale())
            }

            else -> value.toJsonString() ?: "null"
        }
    }

    /**
     * The order of the type checks matters: Timestamp wins over Money, then Distance, String,
     * floating point and finally Long.
     */
    fun isEqual(left: Any?, op: String, right: Any?): Boolean {
        // both are nil
        if (left == null && right == null) {
            // Two nulls are equal under both loose and strict equality.
            return op == "==" || op == "==="
        }

        // only one is nil
        if (left == null || right == null) {
            return op == "!=" || op == "!=="
        }

        if (op == "==" || op == "!=") {
            // Values of the same class, except distances, use plain equals, without the tolerance
            // applied further down.
            if (left::class == right::class && left !is Distance) {
                return if (op == "!=") {
                    left != right || isNaNValue(left)
                } else {
                    left == right && !isNaNValue(left)
                }
            }

            // Types don't match, so do our best to compare them generically.

            // Convert both sides to timestamps and compare those...
            if (left is Timestamp || right is Timestamp) {
                val ctx = JGOExpressionContext.EMPTY
                val l = evaluator.convert(left, ctx, null, null)
                val r = evaluator.convert(right, ctx, null, null)
                // If either side can't be converted, the values count as unequal.
                return if (l == null || r == null) {
                    op == "!="
                } else {
                    if (op == "!=") {
                        l != r
                    } else {
                        l == r
                    }
                }
            }

            if (left is Money || right is Money) {
                // here we want to avoid comparing "10.00" with "10.0" as numerical values with precision of about 5-6 should be the same
                val leftMoney = left.toMeasurement()
                val rightMoney = right.toMeasurement()
                // If either side isn't a measurement, fall back to a numeric comparison within the
                // same tolerance.
                if (leftMoney == null || rightMoney == null) {
                    val d1 = toDouble(left)
                    val d2 = toDouble(right)
                    // The tolerance is 0.00001, so 10.0 and 10.000001 are equal. NaN on either
                    // side is never equal.
                    val equal = !d1.isNaN() && !d2.isNaN() && abs(d1 - d2) < 0.00001
                    return if (op == "!=") !equal else equal
                }

                // Make sure same currencies, then compare...
                if (leftMoney.currency == rightMoney.currency) {
                    val d1 = leftMoney.amount.toDouble()
                    val d2 = rightMoney.amount.toDouble()
                    val equal = !d1.isNaN() && !d2.isNaN() && abs(d1 - d2) < 0.00001
                    return if (op == "!=") !equal else equal
                } else {
                    // Different currencies, so just return they are not equal
                    return op == "!="
                }
            }

            if (left is Distance || right is Distance) {
                // here we want to avoid comparing "10.00" with "10.0" as numerical values with precision of about 5-6 should be the same
                val leftDist = left.toDistance()
                val rightDist = right.toDistance()
                if (leftDist == null || rightDist == null) {
                    val d1 = toDouble(left)
                    val d2 = toDouble(right)
                    val equal = !d1.isNaN() && !d2.isNaN() && abs(d1 - d2) < 0.00001
                    return if (op == "!=") !equal else equal
                }

                // Make sure same units, then compare...
                if (leftDist.unit == rightDist.unit) {
                    val d1 = leftDist.amount.toDouble()
                    val d2 = rightDist.amount.toDouble()
                    val result = !d1.isNaN() && !d2.isNaN() && abs(d1 - d2) < 0.00001
                    return if (op == "!=") !result else result
                } else {
                    // Different units, so convert the right side to the left side's unit and compare
                    val d1 = leftDist.amount.toDouble()
                    val d2 = rightDist.convertTo(leftDist.unit).amount.toDouble()
                    val result = !d1.isNaN() && !d2.isNaN() && abs(d1 - d2) < 0.00001
                    return if (op == "!=") !result else result
                }
            }

            // Compare as strings if either side is a string...
            if (left is String || right is String) {
                val l = toStringValue(left, true)
                val r = toStringValue(right, true)
                return if (op == "!=") {
                    l != r
                } else {
                    l == r
                }
            }

            // For all other float/double cases, compare as double in case you are doing check with float/double
            if (left is Float || left is Double || right is Float || right is Double) {
                val d1 = toDouble(left)
                val d2 = toDouble(right)
                val equal = !d1.isNaN() && !d2.isNaN() && abs(d1 - d2) < 0.00001
                return if (op == "!=") {
                    !equal
                } else {
                    equal
                }
            }

            // Here we have two different types and something else, but the easiest way to compare these would be if they could both be converted to a Long
            val l = toLong(left)
            val r = toLong(right)
            // If either side has no Long form, the values are unequal. For example, true == 1
            // becomes 1 == 1.
            val equal = (l != null && r != null && l == r)
            return if (op == "!=") !equal else equal
        } else if (op == "===" || op == "!==") {
            // Strict equality needs the same class, so Int 1 !== Long 1.
            if (left::class != right::class) {
                return op == "!=="
            }

            val result = (left == right) && !isNaNValue(left)
            return if (op == "!==") !result else result
        }
        // Reached only for operators other than ==, !=, === and !==.
        throw IllegalArgumentException("Invalid op: $op")
    }

    private fun isNaNValue(value: Any): Boolean =
        (value is Double && value.isNaN()) || (value is Float && value.isNaN())

    /**
     * Returns true if value is a non-empty string; any other value is checked with isTruthy.
     */
    fun toBoolean(value: Any?): Boolean {
        if (value is String) {
            return value.isNotEmpty()
        }

        return value.isTruthy()
    }

    fun isLessOrGreater(left: Any?, op: String, right: Any?): Boolean {
        // if both null, <= or >= returns true, where < or > returns false...
        if (left == null && right == null) {
            // When only one side is null, it falls through to the type-specific rules below.
            return (op == "<=" || op == ">=")
        }

        if (left is Timestamp || right is Timestamp) {
            val ctx = JGOExpressionContext.EMPTY
            val l = evaluator.convert(left, ctx, null, null)
            val r = evaluator.convert(right, ctx, null, null)
            // A side that can't be converted sorts below everything. When both fail, the left-null
            // branch decides.
            if (l == null) {
                return op == "<" || op == "<="
            } else if (r == null) {
                return op == ">" || op == ">="
            }
            return compareWithOperator(l, r, op)
        }

        // The currency is not checked; only the numeric values are compared.
        if (left is Money || right is Money) {
            val l = toDouble(left)
            val r = toDouble(right)
            return compareWithOperator(l, r, op)
        }

        if (left is Distance || right is Distance) {
            val l = left.toDistance()
            val r = right.toDistance()

            // Normalize both sides to the same unit so comparisons like 1km < 2000m are correct.
            val unit = l?.unit ?: r?.unit ?: throw IllegalStateException()
            val ld = (l?.convertTo(unit)?.amount?.toDouble()
                ?: toDouble(left))
            val rd = (r?.convertTo(unit)?.amount?.toDouble()
                ?: toDouble(right))
            return compareWithOperator(ld, rd, op)
        }

        // Promoting strings as long as neither side is a number...
        if ((left is String || right is String) && !(left is Number || right is Number)) {
            val l = toStringValue(left, true)
            val r = toStringValue(right, true)
            return compareWithOperator(l, r, op)
        }

        if (left is Float || left is Double || right is Float || right is Double) {
            val l = toDouble(left)
            val r = toDouble(right)
            return compareWithOperator(l, r, op)
        }

        // A side with no Long form, such as a list of two or more items, is treated as 0.
        val l = toLong(left) ?: 0L
        val r = toLong(right) ?: 0L
        return compareWithOperator(l, r, op)
    }
}
