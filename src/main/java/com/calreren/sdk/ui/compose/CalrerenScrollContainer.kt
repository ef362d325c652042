/*
 * Wraps content with pull gestures that drive a ScrollTarget. At the top, vertical drags are
 * summed over one gesture; when it ends, scrollToTop runs if the total is more than 10 pixels
 * down, and resetScroll runs if it is more than 10 up. At the bottom, a SwipeRefresh pull calls
 * scrollToBottom instead, and isScrollEnabled decides whether that pull is allowed. Both position
 * checks are read during composition, so the wrappers only switch when this composable recomposes.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.calreren.sdk.ui.ScrollTarget
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun CalrerenScrollContainer(
    scrollModel: ScrollTarget,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {

    val swipeModifier = if (scrollModel.isAtTop()) {
        // Keyed on Unit, so recomposition does not restart the detector while the top state holds.
        Modifier.pointerInput(Unit) {
            // Signed total for one gesture, with positive meaning downward; for example, drags of
            // 6 and 7 give 13, which passes the threshold.
            var dragDistance = 0f

            detectVerticalDragGestures(
                onDragStart = { dragDistance = 0f },
                onDragEnd = {
                    if (dragDistance > 10) { // Pull down threshold
                        scrollModel.scrollToTop()
                    } else if (dragDistance < -10) { // Swipe up threshold
                        scrollModel.resetScroll()
                    }
                },
                onDragCancel = { dragDistance = 0f },
                onVerticalDrag = { _, dragAmount ->
                    dragDistance += dragAmount
                }
            )
        }
    } else {
        Modifier
    }

    if (scrollModel.isAtBottom()) {
        var state = rememberSwipeRefreshState(isRefreshing = false)
        var coroutineScope = rememberCoroutineScope()
        SwipeRefresh(
            state = state,
            onRefresh = {
                state.isRefreshing = true

                scrollModel.scrollToBottom()

                // Hide the refresh indicator again shortly afterwards
                coroutineScope.launch {
                    // The indicator hides after a fixed 250 ms, whatever scrollToBottom does.
                    delay(250)
                    state.isRefreshing = false
                }
            },
            modifier = modifier.then(swipeModifier),
            swipeEnabled = scrollModel.isScrollEnabled(),
        ) {
            content()
        }
    } else {
        Box(
            modifier = modifier.then(swipeModifier)
        ) {
            content()
        }
    }
}
