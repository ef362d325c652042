/*
 * Sends the box's four corner values to the view as one Corners value, ordered clockwise from
 * top-left; the constructor is positional, so the order matters.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.Corners

internal val CornersBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setParams(
        Corners(
            linkedBox.edgeAttributes.topLeft.value.toFloat(),
            linkedBox.edgeAttributes.topRight.value.toFloat(),
            linkedBox.edgeAttributes.bottomRight.value.toFloat(),
            linkedBox.edgeAttributes.bottomLeft.value.toFloat(),
        )
    )
}
