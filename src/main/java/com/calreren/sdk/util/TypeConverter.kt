/*
 * Turns loosely typed values into Timestamp, display string or map forms. convert passes a
 * Timestamp through unchanged and sends numbers to fromNumber. For a string, convert tries ISO
 * date parsing first and numeric text second. When a conversion finds nothing, convert and toMap
 * report it through fail, which only logs at debug level, and then return null.
 */
package com.calreren.sdk.util

import com.calreren.sdk.infra.IsoDateParser
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.monitor.ExpressionEvaluator
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.toPlainList
import com.calreren.sdk.util.toPlainMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class TypeConverter(
    private val lookup: IsoDateParser,
    private val logger: JGOLogger,
) {
    companion object {
        fun fromNumber(
            number: Number,
            context: JGOExpressionContext,
            expr: ExpressionEvaluator?
        ): Timestamp? {
            // Fractions are truncated toward zero, so -1.5 becomes -1 and takes the evaluator
            // path, while 2.9 becomes Timestamp(2).
            val l = number.toLong()

            return when {
                l == -1L ->
                    // -1 is resolved through the evaluator, when one is given
                    expr?.evaluate(context)

                // Any other negative, such as -5, yields null.
                l < 0L -> null

                else -> Timestamp(l)
            }
        }

        fun toDisplayString(value: Any?): String {
            // A null value yields an empty string here rather than null.
            return ValueConversions.toJsonString(value).orEmpty()
        }

        fun parseJson(jsonString: String?): Any? {
            // Blank input returns null without decoding; malformed JSON still throws from the
            // decoder.
            if (jsonString == null || jsonString.isBlank()) return null

            val jsonElement =
                JGOJsonSerialization.json.decodeFromString(JsonElement.serializer(), jsonString)
            // Top-level primitives such as 42 or "x" are rejected with IllegalArgumentException.
            return when (jsonElement) {
                is JsonObject ->
                    jsonElement.toPlainMap()
                is JsonArray ->
                    jsonElement.toPlainList()
                else -> throw IllegalArgumentException(
                    "Expect JSON Object or Array, but got ${jsonElement::class.simpleName}")
            }
        }
    }

    fun convert(
        value: Any?,
        context: JGOExpressionContext,
        expr: ExpressionEvaluator?,
        formatDate: String?
    ): Timestamp? {
        return when (value) {
            is Timestamp -> value
            is Number -> fromNumber(value, context, expr)
            is String -> {
                // A string the date parser accepts returns here, so numeric reading is only a
                // fallback.
                IsoDateParser.parseIsoDate(value, formatDate)?.let {
                    return it
                }

                // "3.9" becomes Timestamp(3). If fromNumber returns null, for example for "-5",
                // the failure is logged as well.
                return value.toDoubleOrNull()?.toLong()?.let{ fromNumber(it, context, expr) }
                    ?: run {
                        fail(value, "date", null)
                        null
                    }
            }
            null -> null
            else -> {
                fail(value, "date", null)
                null
            }
        }
    }

    // Null stays null; maps and lists become JSON text, anything else its string.
    fun toStringValueOrNull(value: Any?): String? = ValueConversions.toJsonString(value)

    fun toMap(value: Any?): Map<*, *>? {
        val map = when (value) {
            is Map<*, *> -> value
            is String ->
                (JGOJsonSerialization.parseJsonElement(value) as? JsonObject)
                    ?.toPlainMap()
            else -> null
        }
        // The failure is only logged; callers still receive null.
        if (map == null) {
            fail(value, "map", null)
        }
        return map
    }

    fun fail(value: Any?, type: String, reason: Throwable?) {
        logger.debug("JGOTypeConverter", reason) { "Unable to convert $value to $type" }
    }
}
