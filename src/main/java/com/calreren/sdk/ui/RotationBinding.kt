/*
 * Passes the box's elevation style value to setRotation as a Double.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

internal val RotationBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setRotation(linkedBox.commonStyle.elevation.value.toDouble())
}
