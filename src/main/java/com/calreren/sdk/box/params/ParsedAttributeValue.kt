/*
 * Parses an attribute string once into an expression and evaluates it against a context on each
 * resolve. When there is no expression or it yields null, the value type's default is used.
 * Equality and hashing go by the caret-stripped key, ignoring case.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.AttributeHolder
import com.calreren.sdk.parsers.JGOExpressionContext
import app.expression.ExpressionParser

class ParsedAttributeValue<T, NodeT: AttributeHolder>(
    attr: String?,
    override val type: PositionValue,
    expressionParser: ExpressionParser,
): ParamResolver<T, NodeT> {
    val normalizedKey = stripCaretPrefix(attr)
    private val expression: ExpressionParser.ParsedExpression?

    init {
        expression = attr?.let { expressionParser.parse(it) }
    }

    override fun resolve(
        holder: NodeT,
        attr: JGONodeAttribute<*, *>,
        context: JGOExpressionContext,
    ): T {
        // The cast assumes the attribute's value type produces T; it is not checked at run time.
        @Suppress("UNCHECKED_CAST")
        val valueType = attr.valueType as JGONodeAttributeValueType<T>
        return expression?.evaluate(context, valueType, true) ?: valueType.defaultValue()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParsedAttributeValue<*, *>) return false
        return normalizedKey.equals(other.normalizedKey, true)
    }

    override fun hashCode(): Int =
        normalizedKey?.fold(0) { h, c -> 31 * h + c.uppercaseChar().lowercaseChar().code } ?: 0

    companion object {

        /**
         * Removes one leading caret only, so "^x" becomes "x" and "^^x" becomes "^x"; null stays
         * null.
         */
        fun stripCaretPrefix(value: String?) = if (value?.startsWith('^') == true) {
            value.substring(1)
        } else {
            value
        }
    }
}
