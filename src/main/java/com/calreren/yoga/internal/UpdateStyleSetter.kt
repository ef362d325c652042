/*
 * Stores newVal in the enum flag slot that fieldRef selects on node's style, not on the passed-in
 * style.
 */
package com.calreren.yoga.internal

internal class UpdateStyleSetter(
    private val fieldRef: (YGStyle) -> YGStyle.StyleProperty<*>,
    private val node: YogaNode
) : (YGStyle, Enum<*>) -> Unit {
    override fun invoke(ygStyle: YGStyle, newVal: Enum<*>) {
        fieldRef(node.style).set(newVal)
    }
}
