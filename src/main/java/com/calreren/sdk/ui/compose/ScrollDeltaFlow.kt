/*
 * Keeps a ScrollState following the compose state's scrollX, and ScrollDeltaCollector scrolls to
 * each changed value. Suspends until its coroutine is cancelled.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density

internal suspend fun collectScrollDelta(
    composeState: ResizableComposeState<*>,
    state: ScrollState,
    density: Density
) {
    snapshotFlow(ScrollWidthSource(composeState))
        .collect(ScrollDeltaCollector(state, density))
}
