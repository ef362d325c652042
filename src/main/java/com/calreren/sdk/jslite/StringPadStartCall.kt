/*
 * The first argument is the target length, not an index, and only the first character of the
 * second argument is used for padding, so "7" with 3 and "0" gives "007".
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class StringPadStartCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val startIndex = args.getOrNull(0).toIntOrNull() ?: 0
        val char = args.getOrNull(1)?.toString()?.firstOrNull() ?: ' '
        return value.padStart(startIndex, char)
    }
}
