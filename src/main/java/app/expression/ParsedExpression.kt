/*
 * Holds a parsed root tree and its source text. Each evaluation walks the tree with a new visitor
 * built from the given delegate and no locals.
 */
package app.expression

import com.calreren.sdk.jslite.JGOJSLiteParser
import com.calreren.sdk.jslite.JGOJSLiteVisitor
import com.calreren.sdk.jslite.JGOJsLiteVisitorDelegate

class ParsedExpression(
    val parseTree: JGOJSLiteParser.RootContext,
    val source: String
) : ExpressionParser2.Evaluable
{
    override fun evaluate(delegate: JGOJsLiteVisitorDelegate): Any? {
        return JGOJSLiteVisitor(
            delegate = delegate,
            locals = emptyMap()
        ).visit(parseTree)
    }

    override fun toString(): String = source
}
