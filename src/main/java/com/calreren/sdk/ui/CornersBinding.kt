package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.Corners

/**
 * The four corner values are taken from the edge attributes and passed clockwise, starting at the
 * top left.
 */
internal val CornersBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setParams(
        Corners(
            topLeft = linkedBox.edgeAttributes.topLeft.value.toFloat(),
            topRight = linkedBox.edgeAttributes.topRight.value.toFloat(),
            bottomRight = linkedBox.edgeAttributes.bottomRight.value.toFloat(),
            bottomLeft = linkedBox.edgeAttributes.bottomLeft.value.toFloat(),
        )
    )
}
