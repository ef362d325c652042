package com.calreren.sdk.util

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/*
Extension forms of the ValueConversions functions (value.isTruthy() for
ValueConversions.isTruthy(value)), and the conversions between JSON elements and plain Kotlin
values (maps, lists, strings, numbers, booleans and null).
 */

fun Any?.isTruthy(): Boolean = ValueConversions.isTruthy(this)

fun Any?.toBooleanOrNull(): Boolean? = ValueConversions.toBooleanOrNull(this)

fun Any?.toIntOrNull(): Int? = ValueConversions.toIntOrNull(this)

fun Any?.toFloatOrNull(): Float? = ValueConversions.toFloatOrNull(this)

fun Any?.toNumber(): Number? = ValueConversions.toNumber(this)

fun Any?.toSequenceOrNull(): Sequence<*>? = ValueConversions.toSequenceOrNull(this)

internal fun Any?.toJsonString(): String? = ValueConversions.toJsonString(this)

fun Any?.toMeasurement(): Money? = ValueConversions.toMeasurement(this)

fun Any?.toDistance(): Distance? = ValueConversions.toDistance(this)

/**
 * JSON null becomes null, a string its content, a number an Int, a Long or else a Double, and
 * objects and arrays plain maps and lists.
 */
fun JsonElement.toPlainValue(): Any? = when (this) {
    is JsonNull -> null
    is JsonPrimitive -> if (isString) content else booleanOrNull ?: intOrNull ?: longOrNull ?: doubleOrNull ?: content
    is JsonObject -> toPlainMap()
    is JsonArray -> toPlainList()
}

fun JsonObject.toPlainMap(): Map<String, Any?> = mapValues { it.value.toPlainValue() }

fun JsonArray.toPlainList(): List<Any?> = map { it.toPlainValue() }

/**
 * The reverse of toPlainValue. Map keys become strings, and sequences and arrays become JSON
 * arrays; any other value is written as its string.
 */
fun Any?.toJsonElement(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> toJsonObject()
    else -> ValueConversions.toSequenceOrNull(this)?.toList()?.toJsonArray() ?: JsonPrimitive(toString())
}

fun Map<*, *>.toJsonObject(): JsonObject = JsonObject(entries.associate { it.key.toString() to it.value.toJsonElement() })

fun List<*>.toJsonArray(): JsonArray = JsonArray(map { it.toJsonElement() })

/** A missing value counts as false. */
fun Boolean?.orFalse(): Boolean = this ?: false
