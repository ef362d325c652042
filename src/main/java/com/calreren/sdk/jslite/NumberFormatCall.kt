/*
 * Formats the held distance for a locale. It picks miles or kilometres from the locale's region,
 * converts the distance, builds the optional format options and passes the result to the
 * resolver's localization formatter.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.infra.JGOLocale
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.Distance
import com.calreren.sdk.util.JGODistanceUnit
import com.calreren.sdk.util.JGONumberFormatOptions
import kotlinx.serialization.json.JsonObject

class NumberFormatCall(
    private val context: JsGlobalResolver,
    private val numberFormatter: Distance
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val localeString = args.getOrNull(0)?.toString()
        // A missing or null first argument falls back to the environment's locale.
        val locale = localeString?.let { JGOLocale.parse(localeString) }
            ?: this.context.environment.getLocale()
        // Locales with country "US", "GB" or "UK" show miles; every other locale shows kilometres.
        val targetUnit = when (locale.region) {
            "US", "GB", "UK" -> JGODistanceUnit.MILE
            else -> JGODistanceUnit.KILOMETER
        }
        val distanceInOtherUnit = numberFormatter.convertTo(targetUnit)
        // Options can be a JSON string, which is used only when it parses to an object, or a map;
        // any other value means no options.
        val options = when (val raw = args.getOrNull(1)) {
            // check if the object passed in is a Json Document or a map
            is String -> {
                val json = JGOJsonSerialization.parseJsonElement(raw)
                (json as? JsonObject)?.toMap()
            }
            is Map<*,*> -> raw
            else -> null
        }
        // The cast is unchecked, so the types of the map's keys are not verified here.
        @Suppress("UNCHECKED_CAST")
        val formatOptions = JGONumberFormatOptions.create(
            map = options as Map<String, Any?>?,
            value = distanceInOtherUnit,
            locale = locale
        )
        // this.context is the JsGlobalResolver field, not the call's expression context parameter,
        // which this method never reads.
        return this.context.localization.formatWithOptions(formatOptions)
    }
}
