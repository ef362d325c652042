/*
 * Only a PositionedView gets the box's scrollX and scrollY as its position; other views are
 * skipped.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

internal val PositionBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    if (this is PositionedView) {
        setPosition(
            linkedBox.scrollX.value.toFloat(),
            linkedBox.scrollY.value.toFloat(),
        )
    }
}
