/*
 * Builds Money for the Currency global: one argument is converted as a whole, while two or more
 * are read as an amount and a currency code.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.CurrencyCode
import com.calreren.sdk.util.Money
import com.calreren.sdk.util.ValueConversions

internal class CurrencyFunction(private val lookup: JsGlobalResolver) : JsCallable {
    override fun call(
        context: JGOExpressionContext,
        args: List<Any?>
    ): Money? {
        if (args.size == 1) {
            return ValueConversions.toMeasurement(args[0])
        } else {
            // Zero arguments also reach this branch and fail the two-argument check.
            lookup.checkArgCount(args)
            val value = when (val candidate = args.getOrNull(0)) {
                is Number -> candidate
                else -> ValueConversions.toDoubleOrNull(candidate)
            }
            val currency = ValueConversions.toJsonString(args.getOrNull(1))
            // Only three-character codes reach CurrencyCode.parse, so "euro" or a missing second
            // argument returns null.
            if (value == null || currency.isNullOrBlank() || currency.length != 3) {
                return null
            }
            return Money(
                value,
                CurrencyCode.parse(currency)
            )
        }
    }
}
