/*
 * Resolves only the global name Math, returning a new named object backed by MathPropertyResolver.
 * Any other global name, and any property lookup through this resolver, throws a lookup error.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors.throwUnknownGlobal
import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors.throwUnknownProperty
import com.calreren.sdk.parsers.JGOExpressionContext

internal object MathGlobalResolver : JsFieldLookup {

    override fun resolveProperty(o: Any?, token: String, context: JGOExpressionContext): Any? = throwUnknownProperty(token, context)

    override fun resolveGlobal(context: JGOExpressionContext, token: String): Any? {
        if (token != "Math") throwUnknownGlobal(token, context)
        return JsNamedObject("Math", MathPropertyResolver)
    }

}
