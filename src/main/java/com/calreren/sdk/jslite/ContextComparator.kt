package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.ValueConversions

/**
 * Orders values by calling a JS compare function; a result that is not an integer counts as equal.
 */
internal class ContextComparator(
    private val function: Any?,
    private val context: JGOExpressionContext
) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        // The function must be a JsCallable or the cast throws on the first comparison; it
        // receives (first, second) in that order.
        return ValueConversions.toIntOrNull(
            (function as JsCallable).call(
            context,
            listOf(first, second)
        )) ?: 0
    }
}
