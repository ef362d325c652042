/*
 * Parses expression text with the JS-lite ANTLR lexer and parser. On both stages the default
 * listeners are replaced with one that throws on the first syntax error, so a malformed expression
 * aborts with ParseCancellationException instead of yielding a partial tree. A success wraps the
 * root tree together with the original text.
 */
package app.expression

import com.calreren.sdk.jslite.JGOJSLiteLexer
import com.calreren.sdk.jslite.JGOJSLiteParser
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.atn.PredictionMode
import org.antlr.v4.runtime.misc.ParseCancellationException

class JsLiteParser : ExpressionParser2 {
    override fun parse(expression: String): ParsedExpression {
        val errorListener = ThrowingErrorListener()
        val lexer = JGOJSLiteLexer(ANTLRInputStream(expression)).apply {
            // Dropping the default listeners stops ANTLR from printing errors to the console and
            // recovering.
            removeErrorListeners()
            addErrorListener(errorListener)
        }
        val grammarParser = JGOJSLiteParser(CommonTokenStream(lexer)).apply {
            // SLL prediction is faster than full LL, but it can reject some inputs that full LL
            // would accept.
            interpreter.predictionMode = PredictionMode.SLL
            removeErrorListeners()
            addErrorListener(errorListener)
        }

        return ParsedExpression(grammarParser.root(), expression)
    }

    // Aborts lexing/parsing on the first syntax error.
    class ThrowingErrorListener: BaseErrorListener() {
        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String?,
            e: RecognitionException?
        ) {
            throw ParseCancellationException("line $line:$charPositionInLine $msg")
        }

    }
}
