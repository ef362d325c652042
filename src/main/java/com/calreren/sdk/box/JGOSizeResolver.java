/*
 * Computes width and height separately, each in a given expression context.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.parsers.JGOExpressionContext;

public interface JGOSizeResolver {
    float resolveWidth(JGOExpressionContext context);

    float resolveHeight(JGOExpressionContext context);
}
