/*
 * Copies a ScrollState's pixel position into the view model's scroll Y in dp on each change, until
 * the calling coroutine is cancelled.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density

internal suspend fun updateScrollIndex(
    state: ScrollState,
    scrollingModifier: ResizableComposeState<*>,
    density: Density
) {
    snapshotFlow(ScrollIndexSource2(state))
        .collect(ScrollIndexUpdater(scrollingModifier, density))
}
