/*
 * Tests whether an operand's string form contains a fixed text, ignoring case, so "Hello World"
 * matches "world".
 */
package com.calreren.sdk.jslite

internal class ContainsIgnoreCasePredicate(
    private val jsOperators: ExpressionOperators,
    private val stringValue: String,
) : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean =
        jsOperators.toStringValue(o, false)
            .contains(stringValue, ignoreCase = true)
}
