package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.util.Color2

/**
 * A visible box gets a relative layout. A hidden box keeps an absolute frame taken from its stored
 * size attributes.
 */
internal val ConstraintsBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    val layout = if (linkedBox.isVisible()) {
        Layout.RelativeLayout2(linkedBox)
    } else {
        Layout.AbsoluteLayout(
            x = linkedBox.sizeAttributes.left.value.toFloat(),
            y = linkedBox.sizeAttributes.top.value.toFloat(),
            width = linkedBox.sizeAttributes.width.value.toFloat(),
            height = linkedBox.sizeAttributes.height.value.toFloat(),
            edges = Edges.of(linkedBox),
        )
    }
    val borderWidth = BorderParams(
        left = linkedBox.flexAttributes.borderLeft.value.toFloat(),
        top = linkedBox.flexAttributes.borderTop.value.toFloat(),
        right = linkedBox.flexAttributes.borderRight.value.toFloat(),
        bottom = linkedBox.flexAttributes.borderBottom.value.toFloat(),
        left2 = Color2.parse(linkedBox.flexAttributes.borderColorLeft.value),
        top2 = Color2.parse(linkedBox.flexAttributes.borderColorTop.value),
        right2 = Color2.parse(linkedBox.flexAttributes.borderColorRight.value),
        bottom2 = Color2.parse(linkedBox.flexAttributes.borderColorBottom.value),
    )
    setConstraints(
        layout = layout,
        params = borderWidth,
    )
}
