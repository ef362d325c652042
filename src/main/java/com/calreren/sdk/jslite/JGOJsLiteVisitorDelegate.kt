/*
 * Holds the state an expression evaluator uses and gives it error handling plus stateless literal
 * and argument helpers. Errors are prefixed with the context's top node and attribute key when
 * both exist; with lenient false they are thrown, otherwise only logged.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toSequenceOrNull

class JGOJsLiteVisitorDelegate(
    val context: JGOExpressionContext,
    val lenient: Boolean,
    val logger: JGOLogger,
    val treeObjectLookup: JsFieldLookup,
    val jsOperators: ExpressionOperators
) {
    enum class AdditiveExpression {
        ADD, SUBTRACT
    }

    data class Argument(val value: Any?, val isSpread: Boolean)

    fun reportError(e: RuntimeException) {
        val contextError = context.getTopNode()?.let { node ->
            context.getTopAttributeKey().takeUnless { it == JGONodeAttributeKey.NONE }?.let { k ->
                RuntimeException("Error evaluating $node.${k.jsonName}: ${e.message}", e)
            }
        } ?: e
        /**
         * Strict mode throws the possibly wrapped error, and lenient mode logs it at CONTENT
         * severity and returns.
         */
        if (!lenient) {
            throw contextError
        }
        logger.report(JGOLogger.ReportedError.Severity.CONTENT, contextError)
    }

    fun fail(message: String) {
        val contextError = context.getTopNode()?.let { node ->
            context.getTopAttributeKey().takeUnless { attrKey -> attrKey == JGONodeAttributeKey.NONE }?.let { k ->
                "Error evaluating $node.${k.jsonName}: $message"
            }
        } ?: message
        // Strict failures go through reportError with the bare message, which adds the node and
        // attribute prefix itself.
        if (lenient) {
            logger.warn("JGOJsLite", null) { contextError }
        } else {
            reportError(RuntimeException(message))
        }
    }

    companion object {
        /** Strips the surrounding quotes of a string literal and resolves its backslash escapes. */
        fun unescapeString(literal: String): String {
            val result = StringBuilder()
            var escape = false
            // Drops the first and last characters, so literal needs at least two. Example: 'a\tb'
            // with a real backslash gives a, tab, b; a backslash before any other character keeps
            // just that character.
            val fragment = literal.substring(1, literal.length - 1)
            for (i in fragment.indices) {
                val ch = fragment[i]
                if (escape) {
                    result.append(when (ch) {
                        'b' -> '\b'
                        'n' -> '\n'
                        'r' -> '\r'
                        't' -> '\t'
                        else -> ch
                    })
                    escape = false
                } else if (ch == '\\') {
                    escape = true
                } else {
                    result.append(ch)
                }
            }
            return result.toString()
        }

        /**
         * A null list gives an empty list. Example: [1, spread [2, 3]] gives [1, 2, 3], while a
         * non-spread list stays one element; a spread value that is neither a List nor convertible
         * by toSequenceOrNull throws.
         */
        fun expandArguments(arguments: List<JGOJsLiteVisitorDelegate.Argument>?): List<Any?> =
            arguments?.flatMap { arg ->
                if (arg.isSpread) {
                    when (val v = arg.value) {
                        is List<*> -> v
                        else -> v.toSequenceOrNull()?.toList()
                            ?: throw UnsupportedOperationException("Spread syntax requires an Array or List")
                    }
                } else {
                    listOf(arg.value)
                }
            } ?: emptyList()
    }
}
