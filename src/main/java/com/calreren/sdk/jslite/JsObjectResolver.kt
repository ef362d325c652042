/*
 * Resolves members only on JsPropertyProvider targets and the single global `this`, which yields
 * the context's top node; every other lookup throws through LookupErrors.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors
import com.calreren.sdk.parsers.JGOExpressionContext

object JsObjectResolver : JsFieldLookup {
    override fun resolveProperty(
        target: Any?,
        token: String,
        context: JGOExpressionContext
    ): Any? {
        // This helper must never return, since the smart cast on the next return relies on it.
        if (target !is JsPropertyProvider) {
            LookupErrors.throwUnknownProperty(token, context)
        }
        return target.getProperty(token)
    }

    override fun resolveGlobal(
        context: JGOExpressionContext,
        name: String
    ): Any? {
        if (name == "this") {
            return context.getTopNode()
        }
        LookupErrors.throwUnknownGlobal(name, context)
    }
}
