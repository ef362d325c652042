/*
 * Sets a PositionedView's offset from the box's scroll direction. Vertical uses width and
 * maxChildExtentY, horizontal uses maxChildExtentX and height, and any other scrolling direction
 * uses both child extents.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOScrollDirection

internal val ScrollOffsetBinding: View2.(JGOBox) -> Unit = binding@{ linkedBox ->
    if (this !is PositionedView) return@binding
    // Leaf replicator boxes get no offset at all.
    if (linkedBox is JGOReplicatorBox && linkedBox.isLeaf) return@binding

    when (linkedBox.scrollDirection) {
        JGOScrollDirection.VERTICAL -> setOffset(
            linkedBox.sizeAttributes.width.value.toFloat(),
            linkedBox.maxChildExtentY.value.toFloat(),
        )
        JGOScrollDirection.HORIZONTAL -> setOffset(
            linkedBox.maxChildExtentX.value.toFloat(),
            linkedBox.sizeAttributes.height.value.toFloat(),
        )
        // With no scrolling, the offset becomes the box's own width and height only when
        // isAtBottom() is true; otherwise setOffset isn't called.
        JGOScrollDirection.NONE -> if (linkedBox.isAtBottom()) {
            setOffset(
                linkedBox.sizeAttributes.width.value.toFloat(),
                linkedBox.sizeAttributes.height.value.toFloat(),
            )
        }
        else -> setOffset(
            linkedBox.maxChildExtentX.value.toFloat(),
            linkedBox.maxChildExtentY.value.toFloat(),
        )
    }
}
