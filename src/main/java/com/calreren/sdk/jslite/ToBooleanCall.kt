/*
 * Returns the truthiness of the first argument, treating a missing argument as null.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.isTruthy

object ToBooleanCall: JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        args.getOrNull(0).isTruthy()
}
