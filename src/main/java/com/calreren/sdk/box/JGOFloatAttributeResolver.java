package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;
import com.calreren.sdk.parsers.JGOExpressionContext;

/**
 * Resolves a float value of the attribute [key] for [box] in the given [context].
 */
public interface JGOFloatAttributeResolver {
    /**
     * Returns a primitive float, so implementations cannot signal absence with null.
     */
    float resolveFloat(JGONodeAttributeKey key, JGOBox box, JGOExpressionContext context);
}
