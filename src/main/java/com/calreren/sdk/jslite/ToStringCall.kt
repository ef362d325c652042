/*
 * Stringifies the first argument through its JSON string form, treating a missing argument as
 * null.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toJsonString

object ToStringCall: JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        args.getOrNull(0).toJsonString().toString()
}
