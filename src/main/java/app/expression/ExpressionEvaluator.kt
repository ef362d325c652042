/*
 * Turns expression strings into bound expressions and evaluates them against a context. Parsing is
 * delegated to the injected parser, and every failure is reported to the logger with null returned
 * instead. BoundExpression is an inner class, so each instance uses the enclosing evaluator's
 * logger, operators, identifier lookup and converter.
 */
package app.expression

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOLogger.ReportedError.Severity
import com.calreren.sdk.jslite.ExpressionOperators
import com.calreren.sdk.jslite.JGOJsLiteVisitorDelegate
import com.calreren.sdk.jslite.JGOJsLookupError
import com.calreren.sdk.jslite.JGOSpecialFunctionLookup
import com.calreren.sdk.jslite.JsFieldLookup
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

class ExpressionEvaluator(
    private val parser: ExpressionParser2,
    val errors: JGOLogger,
    val functions: ExpressionOperators,
    val identifiers: JsFieldLookup,
    lookup: JGOSpecialFunctionLookup,
    val serializer: TypeConverter
) : ExpressionParser
{
    fun parseExpression(expression: String?): BoundExpression? {
        if(expression == null) return null
        // Only one leading caret is removed, and trimming happens afterwards, so "^ a + 1 "
        // becomes "a + 1" while " ^a" keeps its caret.
        val expressionString = expression
            .let { if(it.startsWith("^")) it.substring(1) else it }
            .trim()

        if(expressionString.isBlank()) return null
        return try {
            BoundExpression(parser.parse(expressionString))
        } catch(e: Throwable) {
            errors.report(Severity.CONTENT, RuntimeException("Couldn't parse {{ $expressionString }}: ${e.message}"))
            null
        }
    }

    override fun parse(expression: String) = parseExpression(expression)

    inner class BoundExpression(private val parseTree: ExpressionParser2.Evaluable) : ExpressionParser.ParsedExpression {
        override fun <T> evaluate(
            context: JGOExpressionContext,
            expectedValueType: JGONodeAttributeValueType<T>,
            lenient: Boolean
        ): T {
            // A new visitor is built on every evaluate call from the current context and lenient
            // flag.
            val visitor = JGOJsLiteVisitorDelegate(
                context = context,
                lenient = lenient,
                logger = errors,
                treeObjectLookup = identifiers,
                jsOperators = functions
            )
            // A lookup error is reported through the visitor's fail, with a fallback message when
            // it has none, and any other RuntimeException through reportError. Either way the
            // result becomes null, and only Error subclasses escape.
            val evaluated = try {
                parseTree.evaluate(visitor)
            } catch(e: JGOJsLookupError) {
                visitor.fail(e.message ?: "Identifier or property not found")
                null
            } catch(e: RuntimeException) {
                visitor.reportError(e)
                null
            }
            // Both a real result and a failure's null go through parseWithDefault, so evaluation
            // failures never reach the caller as exceptions.
            return expectedValueType.parseWithDefault(evaluated, serializer, context)
        }
    }
}
