/*
 * With a radix argument, the value is truncated to Long first, so 10.7 with radix 2 gives "1010";
 * without one, Number.toString is used.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class NumberToStringCall(
    private val value: Number
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        args.getOrNull(0).toIntOrNull().let { radix ->
            radix?.let {
                value.toLong().toString(radix)
            } ?: value.toString()
        }
}
