/*
 * A callable object that takes a node and any value and does nothing when invoked.
 */
package com.calreren.yoga.internal

internal object CloneChildrenIfNeededLambda : (YogaNode, Any?) -> Unit {
    override fun invoke(p1: YogaNode, p2: Any?) {}
}
