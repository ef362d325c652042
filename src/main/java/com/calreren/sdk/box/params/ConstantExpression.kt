/*
 * Wraps a fixed value so it works both as an expression evaluator that ignores its context and as
 * a flow that emits that value once.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConstantExpression(val value: Any?): ExpressionEvaluator, Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        collector.emit(value)
    }

    override fun evaluate(context: JGOExpressionContext): Any? {
        return value
    }
}
