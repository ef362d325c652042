/*
 * Tests whether an operand's string form starts with a fixed text, ignoring case, so "Report"
 * matches "re".
 */
package com.calreren.sdk.jslite

internal class StartsWithIgnoreCasePredicate(
    private val jsOperators: ExpressionOperators,
    private val stringValue: String,
) : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean =
        jsOperators.toStringValue(o, false)
            .startsWith(stringValue, ignoreCase = true)
}
