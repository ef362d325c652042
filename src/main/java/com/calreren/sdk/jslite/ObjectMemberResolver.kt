/*
 * Gives every value a toString member and no globals: asking for toString wraps the target in a
 * callable that turns it into text when called, and any other name or global throws.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.ValueConversions

/**
 * Resolves `toString` on any value.
 */
object ObjectMemberResolver : JsFieldLookup {
    override fun resolveProperty(
        target: Any?,
        token: String,
        context: JGOExpressionContext
    ): Any {
        if (token == "toString") {
            return ToStringFunction(target)
        } else {
            LookupErrors.throwUnknownProperty(token, context)
        }
    }

    override fun resolveGlobal(
        context: JGOExpressionContext,
        name: String
    ): Any? {
        LookupErrors.throwUnknownGlobal(name, context)
    }

    internal class ToStringFunction(val value: Any?) : JsCallable {
        override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
            // Arguments are ignored; a null conversion result becomes the text "null".
            return ValueConversions.toJsonString(value).toString()
        }
    }
}
