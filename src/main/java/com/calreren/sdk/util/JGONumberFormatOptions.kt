/*
 * Turns a loosely typed option map and a value into formatting options with a unit, currency or
 * plain style. create picks the style first and reduces the value to a bare numeric amount. It
 * then reads the fraction-digit limits and rounding mode, which apply to every style. Unrecognised
 * unitDisplay, currencySign or roundingMode text falls back to the companion defaults. A missing
 * unit or currency throws IllegalArgumentException only when the value is a bare number.
 */
package com.calreren.sdk.util

import com.calreren.sdk.infra.JGOLocale

/**
 * Options for locale-sensitive number, currency and unit formatting, shaped like the options
 * object of the JavaScript number formatter.
 */
data class JGONumberFormatOptions(
    val value: Number,
    val style: FormatStyle,
    val locale: JGOLocale,
    val minimumFractionDigits: Int?,
    val maximumFractionDigits: Int?,
    val roundingMode: RoundingMode) {

    enum class CurrencySign {
        STANDARD, ACCOUNTING
    }

    enum class RoundingMode(val jsName: String) {
        CEIL("ceil"),
        FLOOR("floor"),
        EXPAND("expand"),
        TRUNC("trunc"),
        HALF_EXPAND("halfExpand"),
        HALF_TRUNC("halfTrunc"),
        HALF_EVEN("halfEven");

        companion object {
            /**
             * Lookup is by exact jsName: RoundingMode["halfEven"] is HALF_EVEN, while
             * RoundingMode["HalfEven"] is null because matching is case-sensitive.
             */
            private val JS_NAME_INDEX = values().associateBy({ it.jsName }, { it })
            operator fun get(jsName: String) = JS_NAME_INDEX[jsName]
        }
    }

    companion object NumberFormatOptionsFactory {
        val defaultUnitDisplay = JGOUnitDisplay.SHORT
        val defaultCurrencySign = CurrencySign.STANDARD
        val defaultRoundingMode = RoundingMode.HALF_EXPAND

        fun create(
            map: Map<String, Any?>?,
            value: Any,
            locale: JGOLocale
        ): JGONumberFormatOptions {
            val (numericValue, style) =
                when {
                    // The when checks this branch first, so a Distance value takes it even if the
                    // map asks for currency. A plain number takes it when style is "unit" in any
                    // case.
                    value is Distance ||
                        map?.get("style")?.toString()?.equals("unit", ignoreCase = true) == true -> {
                        val unit =
                            JGODistanceUnit.parse(ValueConversions.toJsonString(map?.get("unit")))
                        // A Distance is converted to the requested unit, or otherwise to its own
                        // unit's toLocaleSystem(locale) result. A bare number needs an explicit
                        // unit.
                        val distance: Distance =
                            when (value) {
                                is Distance ->
                                    value.convertTo(unit ?: value.unit.toLocaleSystem(locale))
                                else ->
                                    Distance(
                                        (ValueConversions.toNumber(value)
                                            ?: throw IllegalArgumentException("Cannot convert $value to Number")),
                                        unit ?: throw IllegalArgumentException("'unit' must be provided for unit formatting"))
                            }
                        val unitDisplay =
                            ValueConversions.toJsonString(map?.get("unitDisplay"))?.let {
                                // Names are uppercased before valueOf, so matching on constant
                                // names ignores case. Unknown names become null and fall back to
                                // SHORT.
                                runCatching { JGOUnitDisplay.valueOf(it.uppercase()) }.getOrNull()
                            }
                                ?: defaultUnitDisplay
                        Pair(distance.amount, FormatStyle.UnitStyle(unitDisplay, distance.unit))
                    }
                    value is Money ||
                        map?.get("style")?.toString()?.equals("currency", ignoreCase = true) ==
                            true -> {
                        val currency =
                            ValueConversions.toJsonString(map?.get("currency"))?.let {
                                CurrencyCode.parse(it)
                            }
                        val money =
                            when (value) {
                                is Money -> {
                                    // A Money value keeps its own currency. A currency option is
                                    // allowed only when it names that same currency, because no
                                    // conversion is done.
                                    require(currency == null || currency == value.currency) {
                                        "Currency conversion is not supported"
                                    }
                                    value
                                }
                                else ->
                                    Money(
                                        (ValueConversions.toNumber(value)
                                            ?: throw IllegalArgumentException("Cannot convert $value to Number")),
                                        currency
                                            ?: throw IllegalArgumentException(
                                                "'currency' must be provided for currency formatting"))
                            }
                        val currencySign =
                            ValueConversions.toJsonString(map?.get("currencySign"))?.let {
                                runCatching { CurrencySign.valueOf(it.uppercase()) }.getOrNull()
                            }
                                ?: defaultCurrencySign
                        Pair(
                            money.amount,
                            FormatStyle.CurrencyStyle(currencySign, money.currency),
                        )
                    }
                    // Plain numbers ignore all style-related map keys. Any other type, for example
                    // a String, is rejected.
                    value is Number -> Pair(value, FormatStyle.PlainStyle)
                    else -> throw IllegalArgumentException("value must be Number|Distance|Currency")
                }
            // These limits stay null when absent or not convertible to Int.
            val minimumFractionDigits =
                ValueConversions.toIntOrNull(map?.get("minimumFractionDigits"))
            val maximumFractionDigits =
                ValueConversions.toIntOrNull(map?.get("maximumFractionDigits"))
            // An empty string counts as absent. Unknown names also resolve to null through get and
            // fall back to HALF_EXPAND.
            val roundingMode =
                map?.get("roundingMode")?.toString()?.ifEmpty { null }?.let { RoundingMode[it] }
                    ?: defaultRoundingMode

            return JGONumberFormatOptions(
                value = numericValue,
                style = style,
                locale = locale,
                minimumFractionDigits = minimumFractionDigits,
                maximumFractionDigits = maximumFractionDigits,
                roundingMode = roundingMode)
        }
    }
}
