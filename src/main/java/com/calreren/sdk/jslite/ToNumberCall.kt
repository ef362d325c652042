/*
 * Converts the first argument to a number, returning NaN when the conversion yields null.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toNumber

object ToNumberCall: JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        args
            .getOrNull(0)
            .toNumber()
            ?: Double.NaN
}
