package app.expression

import com.calreren.sdk.jslite.JGOJSLiteParser
import com.calreren.sdk.jslite.JGOJSLiteVisitor
import com.calreren.sdk.jslite.JGOJsLiteVisitorDelegate
import kotlin.collections.l0_2

class ParsedExpression(
    val parseTree: JGOJSLiteParser.RootContext,
    val source: String
) : ExpressionParser2.Evaluable
{
    // Builds a new visitor and globals on every call; only the parse tree is reused.
    override fun evaluate(delegate: JGOJsLiteVisitorDelegate): Any? {
        return JGOJSLiteVisitor(
            visitorDelegate = delegate,
            globals = l0_2.H1()
        ).visit(parseTree)
    }

    // Gives back the expression text that was parsed.
    override fun toString(): String = source
}
