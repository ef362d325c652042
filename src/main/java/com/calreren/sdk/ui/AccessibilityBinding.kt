/*
 * Copies the box's accessibility label value and its role into the view's accessibility traits.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

internal val AccessibilityBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setAccessibilityTraits(
        JGOAccessibilityTraits(
            label = linkedBox.accessibilityLabel.value,
            role = linkedBox.accessibilityRole,
        )
    )
}
