/*
 * Builds a switch style from the box's four color attributes and applies it to the view with
 * setMode.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SwitchBox
import com.calreren.sdk.util.Color2 as Color
import com.calreren.sdk.util.DefaultColors

internal object SwitchColorBinder : (CheckableView, SwitchBox) -> Unit {
    override fun invoke(view: CheckableView, linkedBox: SwitchBox) {
        // Thumb colors that fail to parse fall back to transparent, and track colors that fail to
        // parse fall back to black.
        val style = SwitchBox.Style(
            onThumbColor = Color.parseOrNull(linkedBox.onThumbColor.value) ?: DefaultColors.TRANSPARENT,
            offThumbColor = Color.parseOrNull(linkedBox.offThumbColor.value) ?: DefaultColors.TRANSPARENT,
            onTrackColor = Color.parseOrNull(linkedBox.onTrackColor.value) ?: DefaultColors.BLACK,
            offTrackColor = Color.parseOrNull(linkedBox.offTrackColor.value) ?: DefaultColors.BLACK,
        )
        view.setMode(style)
    }
}
