/*
 * Copies a range of the wrapped list, where negative indexes count back from the end and both
 * bounds are clamped so no index error arises.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class ArraySliceFunction(
    val list: List<*>
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any {
        var start = 0

        val startArg = args.getOrNull(0).toIntOrNull()
        if (startArg != null) {
            // For a list of size 5, a start of -2 becomes 3.
            start = if (startArg < 0) list.size + startArg else startArg
            start = start.coerceIn(0, list.size)
        }

        var end: Int
        val endArg = args.getOrNull(1).toIntOrNull()
        if (endArg != null) {
            end = if (endArg < 0) list.size + endArg else endArg
            // An end before the start becomes an empty range, so size 5 with slice(3, 1) gives end
            // 3 and an empty list.
            end = end.coerceIn(start, list.size)
        } else {
            end = list.size
        }

        return list.subList(start, end).toList()
    }
}
