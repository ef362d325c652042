/*
 * Scrolls a ScrollState to each absolute dp position read from scrollY, by the pixel difference
 * from its current value.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollOffsetCollector(
    private val state: ScrollState,
    private val density: Density,
) : FlowCollector<Float> {

    override suspend fun emit(value: Float) {
        val value = with(density) { value.dp.roundToPx() }
        // At density 3, 4 dp is 12 px; from value 20 this scrolls by -8.
        state.scrollBy((value - state.value).toFloat())
    }
}
