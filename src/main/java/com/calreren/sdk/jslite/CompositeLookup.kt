package com.calreren.sdk.jslite

import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors
import com.calreren.sdk.parsers.JGOExpressionContext

@Suppress("TooManyFunctions")
internal class CompositeLookup(
    vararg resolvers: JsFieldLookup
) : JsFieldLookup {
    /**
     * Order sets precedence: the first handler that does not throw JGOJsLookupError wins. toSet
     * keeps this order and drops repeats, and ObjectMemberResolver is tried last of these. Handlers
     * added later (ExpressionService adds the special functions and the object lookup) come after.
     */
    val handlers: MutableSet<JsFieldLookup> = listOf(
        JsObjectResolver,
        MathGlobalResolver,
        ArrayMethodLookup,
        StringPropertyResolver,
        MapPropertyAccessor,
        *resolvers,
        ObjectMemberResolver
    ).toTypedArray().toMutableSet()

    override fun resolveProperty(
        lhs: Any?,
        token: String,
        context: JGOExpressionContext
    ): Any? {
        // A null result counts as resolved and ends the search. Exceptions other than
        // JGOJsLookupError propagate.
        @Suppress("TooGenericExceptionCaught")
        for (handler in handlers) {
            try {
                return handler.resolveProperty(
                    lhs = lhs,
                    token = token,
                    context = context
                )
            } catch (_: JGOJsLookupError) {
                // keep iterating through the handlers
            }
        }
        LookupErrors.throwUnknownProperty(token, context)
    }

    override fun resolveGlobal(context: JGOExpressionContext, globalName: String): Any? {
        @Suppress("TooGenericExceptionCaught")
        for (handler in handlers) {
            try {
                return handler.resolveGlobal(context, globalName)
            } catch (_: JGOJsLookupError) {
                // keep iterating through the handlers
            }
        }
        // A global that no handler knows is looked up as a property of the top node.
        return resolveProperty(
            lhs = context.getTopNode(),
            token = globalName,
            context = context,
        )
    }
}
