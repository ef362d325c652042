/*
 * Builds a map from alternating key and value arguments, so ("a", 1, "b") gives {a=1, b=null}.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

object ObjectLiteralFunction : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        return buildMap<Any?, Any?> {
            // A repeated key takes the value of its last pair.
            for (i in args.indices step 2) {
                val key = args[i]
                val value = args.getOrNull(i + 1)
                // A trailing key without a value maps to null
                this[key] = value
            }
        }
    }
}
