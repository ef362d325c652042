/*
 * Script endsWith bound to a string; a missing argument is compared as "null".
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class JsStringEndsWithFunction(private val text: String) : JGOJsCallable {
    override fun JGOExpressionContext.invoke(args: List<Any?>): Any? =
        text.endsWith(args.getOrNull(0).toString())
}
