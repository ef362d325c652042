/*
 * Searches backward from the second argument, which defaults to the last index, so in "abcabc" the
 * search for "a" gives 3, but with start 2 it gives 0.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class StringLastIndexOfCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val subString = args.getOrNull(0).toString()
        val startIndex = args.getOrNull(1).toIntOrNull() ?: value.lastIndex
        return value.lastIndexOf(subString, startIndex)
    }
}
