/*
 * Returns the first index of the stringified argument at or after the start, which defaults to 0,
 * or -1 when it is not found; "abcabc" with "c" and 3 gives 5.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class StringIndexOfCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val subString = args.getOrNull(0).toString()
        val startIndex = args.getOrNull(1).toIntOrNull() ?: 0
        return value.indexOf(subString, startIndex)
    }
}
