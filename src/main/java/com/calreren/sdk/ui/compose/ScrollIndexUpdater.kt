package com.calreren.sdk.ui.compose

import androidx.compose.ui.unit.Density
import com.calreren.sdk.ui.ScrollTarget
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollIndexUpdater(
    private val composeState: ResizableComposeState<*>,
    private val density: Density
) : FlowCollector<Int> {
    /**
     * Each time, the whole scroll value is converted from px to dp and set as scroll y.
     * scrollTarget must be a ScrollTarget, or the cast throws.
     */
    override suspend fun emit(value: Int) {
        (composeState.viewModel as ScrollTarget).setScrollY(
            with(density) { value.toDp() }.value,
        )
    }
}
