package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Returns a reversed read-only view of the list.
 */
internal class ReadOnlyListFunction(private val list: List<*>) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): List<*> {
        // The view is live, so later changes to the list show through.
        return list.asReversed()
    }
}
