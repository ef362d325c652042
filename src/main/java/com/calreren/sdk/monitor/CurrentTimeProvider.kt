/*
 * Evaluates the repository's "currentTime" variable against the context, discarding its result,
 * then returns a timestamp built from the injected clock.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Timestamp
import app.support.AppUtils

class CurrentTimeProvider(
    private val repository: JGOVariableRepository,
    private val timeSource: Clock
) : ExpressionEvaluator {
    override fun evaluate(context: JGOExpressionContext): Timestamp? {
        // The variable's value is never used; only the clock below decides the returned time.
        repository.getVariable("currentTime")?.evaluate(context)
        return AppUtils.toTimestamp(timeSource)
    }
}
