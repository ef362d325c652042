/*
 * Evaluates a condition against a map of values and returns a Boolean.
 */
package com.calreren.sdk.monitor;

import java.util.Map;

public interface VariableEvaluator {
    Boolean evaluate(Map<?, ?> map);
}
