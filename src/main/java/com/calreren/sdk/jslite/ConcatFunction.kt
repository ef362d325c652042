package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class ConcatFunction(
    val items: List<*>
): JsCallable {
    /**
     * Only the first argument is passed along with items; any others are ignored.
     */
    override fun call(context: JGOExpressionContext, args: List<Any?>) =
        items.plus(args.getOrNull(0))
}
