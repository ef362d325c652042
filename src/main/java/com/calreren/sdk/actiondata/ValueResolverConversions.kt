package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.ActionParams.ValueResolver
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.monitor.ExpressionEvaluator
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.ValueConversions
import com.calreren.sdk.util.toPlainValue
import kotlinx.serialization.json.JsonElement

/*
Typed reads of an action attribute. The attribute is resolved as it is (AnyType) and then
converted, so a missing or unconvertible attribute gives null and the caller picks its fallback.
 */

private fun ValueResolver.rawValue(): Any? = getValue(JGONodeAttributeValueType.AnyType)

/** Null stays null; maps and lists become JSON text, anything else its string. */
fun ValueResolver.asString(): String? = ValueConversions.toJsonString(rawValue())

fun ValueResolver.asInt(): Int? = ValueConversions.toIntOrNull(rawValue())

fun ValueResolver.asFloat(): Float? = ValueConversions.toFloatOrNull(rawValue())

fun ValueResolver.asDouble(): Double? = ValueConversions.toDoubleOrNull(rawValue())

fun ValueResolver.asBoolean(): Boolean? = ValueConversions.toBooleanOrNull(rawValue())

fun ValueResolver.asBox(): JGOBox? = getValue(JGONodeAttributeValueType.BoxType)

/** Blank strings and "-1" give no scene id. */
fun ValueResolver.asSceneId(): JGOSceneId? = JGOSceneId.createOrNull(asString())

/** Blank strings and "null" give no content id. */
fun ValueResolver.asContentId(): JGOContentId? = JGOContentId.fromStringOrNull(asString())

/** A colour string such as "#ff0000" or "transparent"; anything else gives null. */
fun ValueResolver.asColor(): Color2? = Color2.parseOrNull(asString())

/** A map, or a string holding a JSON object; anything else gives null. */
fun ValueResolver.getObjectOrNull(): Map<String, Any?>? = ValueConversions.toMap(rawValue())

fun ValueResolver.asTimestamp(evaluator: ExpressionEvaluator): Timestamp? =
    getValue(JGONodeAttributeValueType.MonitorType(evaluator))

/**
 * A list (or a string holding a JSON array) gives the string of each non-null item; a single
 * value gives a list of its string, and null an empty list.
 */
fun ValueResolver.asStringList(): List<String> {
    val value = rawValue() ?: return emptyList()
    val items = ValueConversions.toList(value) ?: listOf(value)
    return items.mapNotNull { item ->
        ValueConversions.toJsonString(if (item is JsonElement) item.toPlainValue() else item)
    }
}
