/*
 * Calls setClipping with the box's pressability first, and a second flag that is true only for an
 * unset box with no pressable ancestor.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

internal val ClippingBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    val supportsOverlay = linkedBox.isPressable()
    setClipping(
        supportsOverlay,
        linkedBox.isUnset() &&
                !linkedBox.hasPressableAncestor(),
    )
}
