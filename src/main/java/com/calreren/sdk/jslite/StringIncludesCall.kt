/*
 * Reports whether the stringified first argument occurs at or after the start index from the
 * second argument, which defaults to 0.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class StringIncludesCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val subString = args.getOrNull(0).toString()
        val startIndex = args.getOrNull(1).toIntOrNull() ?: 0
        return value.indexOf(subString, startIndex) >= 0
    }
}
