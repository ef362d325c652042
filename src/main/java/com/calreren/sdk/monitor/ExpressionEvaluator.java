/*
 * Evaluates an expression against a context and yields a Timestamp.
 */
package com.calreren.sdk.monitor;

import com.calreren.sdk.parsers.JGOExpressionContext;
import com.calreren.sdk.util.Timestamp;

public interface ExpressionEvaluator {
    Timestamp evaluate(JGOExpressionContext context);
}
