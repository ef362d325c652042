/*
 * Builds a new list from the wrapped list plus every argument, without changing the wrapped list;
 * with no arguments the wrapped list itself is returned.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toSequenceOrNull

class ArrayPushFunction(
    val list: List<*>
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        var result = list
        for (value in args) {
            // Arguments that convert to a sequence are flattened in, and any other value is added
            // as one element.
            val sequence = value.toSequenceOrNull()
            if (sequence != null) {
                val temp = ArrayList<Any?>(result.size + 10)
                temp.addAll(result)
                temp.addAll(sequence)
                result = temp
            } else {
                result = result + value
            }
        }
        return result
    }
}
