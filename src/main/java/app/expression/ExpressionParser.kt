package app.expression

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Parses a JSLite expression from a box attribute or an action argument once, so it can be
 * evaluated many times. Implemented by ExpressionService.
 */
interface ExpressionParser {
    /** Null for blank or unparseable input. */
    fun parse(expression: String): ParsedExpression?

    interface ParsedExpression {
        /**
         * Evaluates in the given context and converts the result to the expected type. Lenient
         * evaluation reports errors instead of throwing them.
         */
        fun <T> evaluate(
            context: JGOExpressionContext,
            expectedValueType: JGONodeAttributeValueType<T>,
            lenient: Boolean
        ): T
    }
}
