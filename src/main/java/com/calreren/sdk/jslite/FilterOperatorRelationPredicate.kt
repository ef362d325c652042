/*
 * Applies the relational operator named by op, with the coerced operand on the left and the fixed
 * value on the right.
 */
package com.calreren.sdk.jslite

internal class FilterOperatorRelationPredicate(
    private val jsOperators: ExpressionOperators,
    private val coerceFn: (Any?) -> Any?,
    private val value: Any?,
    private val op: String,
) : (Any?) -> Boolean {
    override fun invoke(a: Any?): Boolean = jsOperators.isLessOrGreater(
        coerceFn(a),
        op,
        value,
    )
}
