/*
 * Backs the Distance global: one argument is converted whole, while two or more pair an amount
 * with a unit name that the result is expressed in.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Distance
import com.calreren.sdk.util.JGODistanceUnit
import com.calreren.sdk.util.ValueConversions

internal class DistanceFunction(private val lookup: JsGlobalResolver) : JsCallable {
    override fun call(
        context: JGOExpressionContext,
        args: List<Any?>
    ): Distance? {
        if (args.size == 1) {
            return ValueConversions.toDistance(args[0])
        } else {
            lookup.checkArgCount(args)
            // An unknown or missing unit returns null before the amount is read.
            val units = JGODistanceUnit.parse(ValueConversions.toJsonString(args.getOrNull(1))) ?: return null
            // A non-number is first tried as a Distance converted into the unit, then parsed as a
            // plain number.
            return when (val raw = args.getOrNull(0)) {
                is Number -> Distance(raw, units)
                else -> ValueConversions.toDistance(raw)?.convertTo(units)
                    ?: ValueConversions.toDoubleOrNull(raw)?.toDouble()?.let {
                        Distance(it, units)
                    }
            }
        }
    }
}
