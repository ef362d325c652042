/*
 * Reads the scroll position in pixels, so snapshotFlow observes it.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ScrollState

internal class ScrollIndexSource(private val state: ScrollState) : () -> Int {
    override fun invoke(): Int = state.value
}
