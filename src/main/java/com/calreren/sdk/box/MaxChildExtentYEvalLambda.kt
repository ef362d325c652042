/*
 * Filter predicate keeping only child boxes visible under the captured expression context.
 */
package com.calreren.sdk.box

import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * lambda to create predicate function
 */
internal class MaxChildExtentYEvalLambda(val context: JGOExpressionContext) :
    (JGOBox) -> Boolean {

    override fun invoke(child: JGOBox) = child.isVisible(context)
}
