/*
 * Tests whether an operand's string form starts with a fixed text, matching case exactly, so
 * "Report" rejects "re".
 */
package com.calreren.sdk.jslite

internal class StartsWithPredicate(
    private val jsOperators: ExpressionOperators,
    private val stringValue: String,
) : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean =
        jsOperators.toStringValue(o, false)
            .startsWith(stringValue, ignoreCase = false)
}
