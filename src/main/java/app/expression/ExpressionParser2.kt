package app.expression

import com.calreren.sdk.jslite.JGOJsLiteVisitorDelegate

/**
 * The grammar side of expression parsing: turns text into a parse tree that the evaluator runs.
 * Implemented by JsLiteParser.
 */
interface ExpressionParser2 {
    /** Throws on a syntax error. */
    fun parse(expression: String): Evaluable

    interface Evaluable {
        /** Runs the parse tree; the delegate gives it lookups, operators and error reporting. */
        fun evaluate(delegate: JGOJsLiteVisitorDelegate): Any?
    }
}
