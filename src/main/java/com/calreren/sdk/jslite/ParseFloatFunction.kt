/*
 * Converts the first argument to a double; a missing or unconvertible argument gives NaN instead
 * of null, and extra arguments are ignored.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.ValueConversions

internal object ParseFloatFunction : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        return ValueConversions.toDoubleOrNull(args.getOrNull(0)) ?: Double.NaN
    }
}
