/*
 * Joins the wrapped list's elements into one string, separated by the first argument or, when
 * absent or null, a comma.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class ArrayJoinFunction(
    val list: List<*>
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any {
        val delimiter = args.getOrNull(0)?.toString() ?: ","
        return list.joinToString(delimiter)
    }
}
