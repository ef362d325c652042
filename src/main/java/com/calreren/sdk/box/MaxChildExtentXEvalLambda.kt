/*
 * Filter predicate that keeps a child box only when it is visible in the captured context.
 */
package com.calreren.sdk.box

import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * lambda to create predicate function
 */
internal class MaxChildExtentXEvalLambda(val context: JGOExpressionContext) :
    (JGOBox) -> Boolean {

    override fun invoke(child: JGOBox) = child.isVisible(context)
}
