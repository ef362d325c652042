package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class ListIncludesFunction(private val list: List<*>) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Boolean {
        // Matches by equals; with no argument it searches for null.
        return list.contains(args.getOrNull(0))
    }
}
