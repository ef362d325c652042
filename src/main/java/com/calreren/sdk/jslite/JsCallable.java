/*
 * Common contract for script-callable functions: a context plus positional arguments, returning
 * any value.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.List;

public interface JsCallable {
    public Object call(JGOExpressionContext context, List<?> args);
}
