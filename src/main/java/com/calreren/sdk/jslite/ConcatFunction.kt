/*
 * Returns a new list: a list first argument is appended element by element, any other value as one
 * element; later arguments are ignored.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class ConcatFunction(
    val items: List<*>
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>) =
        when (val arg = args.getOrNull(0)) {
            is List<*> -> items.plus(arg)
            else -> if (args.isEmpty()) items.toList() else items.plus(arg)
        }
}
