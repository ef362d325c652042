/*
 * Formats the number, narrowed to Float, with the decimal count taken from the first argument; it
 * uses 0 decimals when that argument gives no Int.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.toIntOrNull

class NumberToFixedCall(
    private val value: Number
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        StringUtils.formatFixedDecimals(
            f = value.toFloat(),
            decimals = args.getOrNull(0).toIntOrNull() ?: 0
        )
}
