package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * A JsCallable written in Kotlin with the caller's context as receiver, so a built-in function can
 * be given as a lambda: JGOJsCallable { args -> ... }, where this is the context.
 */
fun interface JGOJsCallable : JsCallable {
    fun JGOExpressionContext.invoke(args: List<Any?>): Any?

    override fun call(context: JGOExpressionContext, args: List<*>): Any? = context.invoke(args)
}
