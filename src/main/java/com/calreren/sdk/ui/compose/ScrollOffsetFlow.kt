/*
 * Keeps a ScrollState following the compose state's scrollY, and ScrollOffsetCollector scrolls to
 * each changed value. Suspends until its coroutine is cancelled.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density

internal suspend fun collectScrollOffset(
    scrollingModifier: ResizableComposeState<*>,
    state: ScrollState,
    density: Density
) {
    snapshotFlow(ScrollOffsetSource(scrollingModifier))
        .collect(ScrollOffsetCollector(state, density))
}
