/*
 * Passes the box's opacity style value to the view as a Float.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

internal val OpacityBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setOpacity(linkedBox.commonStyle.opacity.value.toFloat())
}
