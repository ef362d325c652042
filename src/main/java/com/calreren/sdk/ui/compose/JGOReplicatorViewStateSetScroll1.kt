/*
 * Scrolls a replicator list to an item, converting the dp offset to pixels.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.ui.unit.dp

private suspend fun setScroll(state: JGOReplicatorViewState, position: Int, offset: Float) {
    val pixelOffset = with(state.density) { offset.dp.roundToPx() }
    // A negative offset is clamped to zero, so -4 dp scrolls with a 0 px offset.
    state.listState.scrollToItem(position, pixelOffset.coerceAtLeast(0))
}
