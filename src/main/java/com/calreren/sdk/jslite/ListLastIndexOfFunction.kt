/*
 * Finds the last element equal to the first argument, or -1; with no argument it looks for null.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class ListLastIndexOfFunction(private val list: List<*>) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Int {
        return list.lastIndexOf(args.getOrNull(0))
    }
}
