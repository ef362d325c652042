package com.calreren.sdk.ui.compose

import androidx.compose.ui.unit.Density
import com.calreren.sdk.ui.ScrollTarget
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollIndexCollector(
    private val composeState: ResizableComposeState<*>,
    private val density: Density
) : FlowCollector<Int> {
    /**
     * The value is converted from px to dp before being set as scroll x. scrollTarget must be a
     * ScrollTarget, or the cast throws.
     */
    override suspend fun emit(value: Int) {
        (composeState.viewModel as ScrollTarget).setScrollX(
            with(density) { value.toDp() }.value
        )
    }
}
