package com.calreren.sdk.jslite

/**
 * Orders values by their selected key, using the JS `<` and `>` operators.
 */
internal class KeyComparator(
    private val keySelector: (Any?) -> Any?,
    private val lookup: JGOSpecialFunctionLookup
) : Comparator<Any?> {
    /**
     * The key selector runs on both values at every comparison, so a sort calls it many times per
     * element.
     */
    override fun compare(first: Any?, second: Any?): Int {
        val firstValue = keySelector(first)
        val secondValue = keySelector(second)
        val lt = lookup.jsOperators.isLessOrGreater(firstValue, "<", secondValue)
        if (lt) return -1
        val gt = lookup.jsOperators.isLessOrGreater(firstValue, ">", secondValue)
        if (gt) return 1
        // Keys that are neither less nor greater, such as equal ones, count as equal.
        return 0
    }
}
