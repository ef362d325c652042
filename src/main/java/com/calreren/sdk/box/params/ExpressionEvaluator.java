/*
 * Computes a value from an expression context; evaluate returns Object, so each caller decides how
 * to read the result.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.parsers.JGOExpressionContext;

public interface ExpressionEvaluator {
    Object evaluate(JGOExpressionContext jgoExpressionContext);
}
