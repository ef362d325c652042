/*
 * Keeps map records whose read state, as computed by the evaluator, equals filteringRead.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.monitor.VariableEvaluator

internal class ReadFilterPredicate(
    private val contentReadProvider: VariableEvaluator,
    private val filteringRead: Boolean,
) : (Any?) -> Boolean {
    // Non-map values and maps without a read state always pass
    override fun invoke(o: Any?): Boolean = when (o) {
        is Map<*, *> -> {
            @Suppress("UNCHECKED_CAST")
            val b = contentReadProvider.evaluate(o as Map<String, Any?>)
            // Example: with filteringRead false, a record evaluated true is dropped, while one
            // evaluated null is kept.
            b == null || b == filteringRead
        }
        else -> true
    }
}
