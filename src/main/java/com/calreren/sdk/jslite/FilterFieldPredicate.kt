package com.calreren.sdk.jslite

/**
 * Predicate that accepts only records whose field matches the provided [predicate].
 */
internal class FilterFieldPredicate(
    private val predicate: (Any?) -> Boolean,
    private val fieldSelector: (Any?) -> Any?,
) : (Any?) -> Boolean {
    /**
     * The selector runs first, so the predicate only ever sees the extracted field.
     */
    override fun invoke(o: Any?): Boolean = predicate(fieldSelector(o))
}
