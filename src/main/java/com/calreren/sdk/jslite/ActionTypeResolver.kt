/*
 * Exposes stored action results by action type, returning null for any token that parses to no
 * type.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.parsers.JGOExpressionContext
import kotlin.concurrent.withLock

internal class ActionTypeResolver(
    private val scope: ObjectPropertyLookup,
    context: JGOExpressionContext,
) : JsPropertyProvider {
    override fun getProperty(token: String): Any? {
        val actionType = JGOActionType.parseOrNull(token) ?: return null
        // Reads the shared actions map only while holding scope.infra.lock.
        return scope.infra.lock.withLock { scope.infra.actions[actionType] }
    }
}
