/*
 * Callable that returns the bound text without trailing whitespace and ignores any arguments.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class JsTrimEndFunction(private val text: String) : JGOJsCallable {
    override fun JGOExpressionContext.invoke(args: List<Any?>): Any? {
        return text.trimEnd()
    }
}
