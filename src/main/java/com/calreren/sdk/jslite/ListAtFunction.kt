package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.ValueConversions

/**
 * Returns the element at the given index; negative indices count from the end.
 */
internal class ListAtFunction(private val list: List<*>) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        // A missing or non-integer index defaults to 0, the first element.
        val index = ValueConversions.toIntOrNull(args.getOrNull(0)) ?: 0
        // Out of range gives null: for size 3, index -1 reads element 2 and -4 gives null.
        return list.getOrNull(if (index < 0) index + list.size else index)
    }
}
