/*
 * Adds a long-press handler with the overlay colour only to pressable boxes, boxes that scroll in
 * any direction, and PDF boxes; other views are left as they are.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOScrollDirection
import com.calreren.sdk.box.params.JGOBoxType

internal val LongPressBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    if (linkedBox.isPressable() ||
        linkedBox.scrollDirection != JGOScrollDirection.NONE ||
        linkedBox.boxType == JGOBoxType.PDF
    ) {
        setOnLongPress(linkedBox.commonStyle.overlayColor.value)
    }
}
