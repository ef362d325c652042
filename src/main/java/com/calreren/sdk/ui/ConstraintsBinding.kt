/*
 * Sends a box's layout and border to the view in one setConstraints call. A visible box gets a
 * RelativeLayout built from the box. A hidden box gets an AbsoluteLayout with fixed left, top,
 * width and height as Floats, plus padding from Edges.fromBox. The four border widths go alongside
 * four side colours, each parsed on its own by Color2.parseOrNull.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.util.Color2

/**
 * isVisible() is called here with no expression context, unlike HiddenBinding, which passes
 * JGOExpressionContext.EMPTY.
 */
internal val ConstraintsBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    val layout = if (linkedBox.isVisible()) {
        Layout.RelativeLayout(linkedBox)
    } else {
        Layout.AbsoluteLayout(
            x = linkedBox.sizeAttributes.left.value.toFloat(),
            y = linkedBox.sizeAttributes.top.value.toFloat(),
            width = linkedBox.sizeAttributes.width.value.toFloat(),
            height = linkedBox.sizeAttributes.height.value.toFloat(),
            padding = Edges.fromBox(linkedBox),
        )
    }
    val borderWidth = BorderParams(
        left = linkedBox.flexAttributes.borderLeft.value.toFloat(),
        top = linkedBox.flexAttributes.borderTop.value.toFloat(),
        right = linkedBox.flexAttributes.borderRight.value.toFloat(),
        bottom = linkedBox.flexAttributes.borderBottom.value.toFloat(),
        leftColor = Color2.parseOrNull(linkedBox.flexAttributes.borderColorLeft.value),
        topColor = Color2.parseOrNull(linkedBox.flexAttributes.borderColorTop.value),
        rightColor = Color2.parseOrNull(linkedBox.flexAttributes.borderColorRight.value),
        bottomColor = Color2.parseOrNull(linkedBox.flexAttributes.borderColorBottom.value),
    )
    setConstraints(
        layout,
        borderWidth,
    )
}
