/*
 * Exposes a callable that returns its argument list as is.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

object ArgumentListFunction : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): List<Any?> = args
}
