/*
 * Renders a scrollable box layer: if its view state is visible, the children are drawn inside a
 * scroll container, within an inner box sized by the state's content width and height.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calreren.sdk.ui.ScrollableLayout

@Composable
fun renderBoxLayer(viewModel: ScrollableLayout) {
    val state = rememberViewState(viewModel)
    // When hidden, nothing is composed, children included.
    if (state.isVisible) {
        CalrerenScrollContainer(
            scrollModel = viewModel,
            modifier = state.commonModifier(addClick = false),
            content = {
                Box(modifier = state.scrollingModifier()) {
                    // Inner box takes its size from the state and holds the child layers.
                    Box(modifier = Modifier.size(state.contentWidth.value.dp, state.contentHeight.value.dp)) {
                        // Box stacks children in list order, so later children draw above earlier
                        // ones.
                        for (child in viewModel.children) {
                            renderLayer(layerViewModel = child)
                        }
                    }
                }
            },
        )
    }
}
