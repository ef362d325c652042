/*
 * Pads on the right to the length given in the first argument, using only the first character of
 * the second argument (a space by default), so "ab" with 4 and "-x" gives "ab--".
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class StringPadEndCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val length = args.getOrNull(0).toIntOrNull() ?: 0
        val padString = args.getOrNull(1)?.toString()?.firstOrNull() ?: ' '
        return value.padEnd(length, padString)
    }
}
