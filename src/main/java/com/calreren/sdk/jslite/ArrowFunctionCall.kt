/*
 * Calls an arrow function by evaluating its body in a new visitor. That visitor shares the
 * caller's delegate and sees the parameters as its locals.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class ArrowFunctionCall(
    private val visitor: JGOJSLiteVisitor,
    private val parameterNames: List<String>,
    private val body: JGOJSLiteParser.SingleExpressionContext
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val delegate = visitor.delegate
        // Parameters are bound to arguments by position: a missing argument binds to null, and
        // extra arguments are ignored.
        val locals = parameterNames.mapIndexed { index, name -> name to args.getOrNull(index) }
            .toMap()
        return JGOJSLiteVisitor(
            delegate = delegate,
            locals = locals,
        ).visit(body)
    }
}
