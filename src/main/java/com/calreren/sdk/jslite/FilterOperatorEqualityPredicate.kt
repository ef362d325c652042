/*
 * Tests whether the coerced operand equals a fixed value under the equality operator named by op.
 */
package com.calreren.sdk.jslite

internal class FilterOperatorEqualityPredicate(
    private val jsOperators: ExpressionOperators,
    private val coerceFn: (Any?) -> Any?,
    private val value: Any?,
    private val op: String,
) : (Any?) -> Boolean {
    override fun invoke(a: Any?): Boolean = jsOperators.isEqual(coerceFn(a), op, value)
}
