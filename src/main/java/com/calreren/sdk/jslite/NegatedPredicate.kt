package com.calreren.sdk.jslite

/**
 * A predicate that inverts the logical result of running [negatablePredicate] on its input.
 */
internal class NegatedPredicate(private val negatablePredicate: (Any?) -> Boolean) : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean {
        // Exceptions from the wrapped predicate propagate; only boolean results get inverted.
        return !negatablePredicate(o)
    }
}
