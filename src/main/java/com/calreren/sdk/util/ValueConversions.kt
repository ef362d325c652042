/*
 * Turns loosely typed values, such as numbers, strings, JSON text, timestamps, money and
 * collections, into booleans, numbers, lists, maps, points, JSON strings and quantities. Most
 * converters switch on the runtime type and return null when no branch fits, so callers choose
 * their own fallback. They build on one another: toSequenceOrNull gives one view of arrays,
 * iterables and sequences, toMap and toList parse JSON strings, and toJsonString produces the text
 * that toMeasurement and toDistance match against their patterns.
 */
package com.calreren.sdk.util

import com.calreren.sdk.geometry.JGOPoint
import com.calreren.sdk.parsers.JGOJsonSerialization
import kotlin.math.abs
import kotlin.text.toFloatOrNull
import kotlin.text.toIntOrNull
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Provides truthiness checks, number conversion, and casting for a variety of types.
 * Each type has to be checked individually.
 *
 * truth-ish:
 * true
 * nonzero
 * non-empty
 */
object ValueConversions {

    /**
     * Values that toBooleanOrNull cannot judge, such as null or a blank string, count as false.
     */
    @JvmStatic
    fun isTruthy(value: Any?): Boolean = toBooleanOrNull(value) ?: false

    @JvmStatic
    fun toBooleanOrNull(value: Any?): Boolean? = when {
        value == null -> null
        value is Boolean -> value
        value is Int -> value != 0
        value is Long -> value != 0L
        value is Float -> !isAlmostZero(value.toDouble())
        value is Double -> !isAlmostZero(value)
        // Examples: "0" gives false, "12" gives true, "FALSE" gives false because the comparison
        // ignores case, and "yes" gives true.
        value is String -> when {
            value.isBlank() -> null
            // "0" (parsed as int) => false, "false" => false, otherwise true
            else -> try {
                value.toInt() != 0
            } catch (e: NumberFormatException) {
                value.isNotEmpty() && !value.equals("false", true)
            }
        }
        value is Timestamp -> value.millis != 0L
        value is Collection<*> -> value.isNotEmpty()
        value is Map<*, *> -> value.isNotEmpty()
        value is Money -> value.amount != 0.0
        else -> toSequenceOrNull(value)?.iterator()?.hasNext() ?: true
    }

    @JvmStatic
    fun toDoubleOrNull(value: Any?): Double? = when (value) {
        null -> null
        is Number -> value.toDouble()
        is Boolean -> if (value) 1.0 else 0.0
        is String -> value.toDoubleOrNull()
        is Timestamp -> value.millis.toDouble()
        is Money -> value.amount.toDouble()
        else -> null
    }

    @JvmStatic
    fun toFloatOrNull(value: Any?): Float? = when (value) {
        null -> null
        is Number -> value.toFloat()
        is Boolean -> if (value) 1.0f else 0.0f
        // keeps only digits, '-' and '.' before parsing
        is String -> value.filter { it.isDigit() || it == '-' || it == '.' }.toFloatOrNull()
        is Timestamp -> value.millis.toFloat()
        is Money -> value.amount.toFloat()
        else -> null
    }

    @JvmStatic
    fun toIntOrNull(value: Any?): Int? = when (value) {
        null -> null
        is Number -> value.toInt()
        is Boolean -> if (value) 1 else 0
        is String -> if (value.isBlank()) null
        else value.toIntOrNull() ?: value.toDoubleOrNull()?.toInt()
        is Timestamp -> (value.millis / 1000).toInt()
        is Money -> value.amount.toInt()
        else -> null
    }

    @JvmStatic
    fun toList(value: Any?): List<*>? = when (value) {
        is List<*> -> value
        is Map<*, *> -> value.map { mapOf("key" to it.key, "value" to it.value) }
        is String -> when (val element = JGOJsonSerialization.parseJsonElement(value)) {
            is JsonArray -> element.toList()
            is JsonObject -> element.toMap().map { mapOf("key" to it.key, "value" to it.value) }
            else -> null
        }
        else -> toSequenceOrNull(value)?.toList()
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun toMap(value: Any?): Map<String, Any?>? = when (value) {
        is Map<*, *> -> value as Map<String, Any?>
        is String -> when (val element = JGOJsonSerialization.parseJsonElement(value)) {
            is JsonObject -> element.toMap()
            else -> null
        }
        else -> null
    }

    @JvmStatic
    fun toNumber(value: Any?): Number? = when (value) {
        is Number -> value
        is Timestamp -> value.millis
        else -> toDoubleOrNull(value)
    }

    @JvmStatic
    fun toJGOPoint(value: Any?): JGOPoint? {
        val dict = toMap(value)
        val lat: Double?
        val long: Double?
        if (dict != null) {
            // "latitude" is preferred; "lat" is used only when that key is missing or null.
            lat = toDoubleOrNull(dict["latitude"] ?: dict["lat"])
            long = toDoubleOrNull(dict["longitude"] ?: dict["lng"] ?: dict["lon"])
        } else {
            // Positional input reads index 0 as latitude and index 1 as longitude, so [52.5,
            // "13.4"] gives a point at 52.5, 13.4.
            val list = toSequenceOrNull(value)?.toList() ?: return null
            lat = toDoubleOrNull(list.getOrNull(0))
            long = toDoubleOrNull(list.getOrNull(1))
        }
        if (lat == null || long == null) return null
        return JGOPoint(lat, long)
    }

    @JvmStatic
    fun toSequenceOrNull(value: Any?): Sequence<*>? = when (value) {
        is Sequence<*> -> value
        is Array<*> -> value.asSequence()
        is Iterable<*> -> value.asSequence()
        is Collection<*> -> value.asSequence()
        is IntArray -> value.asSequence()
        is LongArray -> value.asSequence()
        is ShortArray -> value.asSequence()
        is CharArray -> value.asSequence()
        is ByteArray -> value.asSequence()
        is DoubleArray -> value.asSequence()
        is FloatArray -> value.asSequence()
        is BooleanArray -> value.asSequence()
        else -> null
    }

    @JvmStatic
    fun toJsonString(value: Any?): String? = when (value) {
        null -> null
        is Map<*, *> -> JGOJsonSerialization.json.encodeToString(value.toJsonObject())
        else -> when (val sequence = toSequenceOrNull(value)) {
            // Values that are neither maps nor sequences fall back to toString, so a number 12.5
            // gives "12.5".
            null -> value.toString()
            else -> JGOJsonSerialization.json.encodeToString(sequence.toList().toJsonArray())
        }
    }

    /**
     * For whole and valid Double or Float, returns an Int. Returns 0 for invalid.
     */
    @JvmStatic
    fun Number.toIntIfWhole(): Number = when (this) {
        is Double -> when {
            !this.isFinite() -> 0
            // Example: 3.0 becomes 3, while 2.5 is returned unchanged.
            isAlmostZero(this % 1) -> toInt()
            else -> this
        }

        is Float -> when {
            !this.isFinite() -> 0
            isAlmostZero(this % 1) -> toInt()
            else -> this
        }

        else -> this
    }

    fun toMeasurement(value: Any?): Money? {
        if (value is Money) return value
        val str = toJsonString(value)
        if (str.isNullOrBlank()) return null
        // The whole string must match; group 1 is the amount and group 2 is handed to
        // CurrencyCode.parse.
        val match = Money.AMOUNT_PATTERN.matchEntire(str) ?: return null

        // An amount group that does not parse as a Double makes the whole result null.
        return Money(
            amount = match.groupValues[1].toDoubleOrNull() ?: return null,
            currency = CurrencyCode.parse(match.groupValues[2]),
        )
    }

    fun toDistance(value: Any?): Distance? {
        if (value is Distance) return value
        val str = toJsonString(value)
        if (str.isNullOrBlank()) return null
        val match = Distance.quantityPattern.matchEntire(str) ?: return null

        // Both the amount and the unit must parse, or the result is null.
        return Distance(
            amount = match.groupValues[1].toDoubleOrNull() ?: return null,
            unit = JGODistanceUnit.parse(match.groupValues[2]) ?: return null,
        )
    }

    // Values within 1e-05 of zero count as zero; NaN never does.
    private fun isAlmostZero(number: Double): Boolean = !number.isNaN() && abs(number) < 1e-05

    /**
     * The Float is compared with the same 1e-05 threshold as the Double overload.
     */
    private fun isAlmostZero(number: Float): Boolean = !number.isNaN() && abs(number) < 1e-05

    // Read-only map; mutating operations are not supported.
    class ReadOnlyMap<K, V> : Map<K, V> by mutableMapOf() {
        /**
         * Entries are shown as key=value pairs inside braces.
         */
        override fun toString(): String = entries.joinToString(prefix = "{", postfix = "}")
    }
}
