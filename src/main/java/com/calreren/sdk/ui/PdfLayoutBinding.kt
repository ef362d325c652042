/*
 * Calls setEditable with true only for VERTICAL orientation, and passes the box's continuous value
 * as the second argument.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOLayoutDirection
import com.calreren.sdk.box.JGOPDFBox

internal val PdfLayoutBinding: Applier<PdfBindTarget, JGOPDFBox> = { linkedBox ->
    val isZoomEnabled = linkedBox.orientation.value == JGOLayoutDirection.VERTICAL
    setEditable(
        isZoomEnabled,
        linkedBox.continuous.value,
    )
}
