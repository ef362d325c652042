/*
 * Exposes pager state to Compose and lets a PagerContainer view model drive it through the
 * PagerView callbacks. The transition and scroll flag live in mutableStateOf, so any composable
 * reading them recomposes when the model changes them. Page changes run as animated scrolls on the
 * supplied coroutine scope.
 */
@file:OptIn(com.google.accompanist.pager.ExperimentalPagerApi::class)

package com.calreren.sdk.android.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.google.accompanist.pager.PagerState
import com.calreren.sdk.box.JGOPagerBox
import com.calreren.sdk.ui.PagerContainer
import com.calreren.sdk.ui.PagerView
import com.calreren.sdk.ui.compose.ResizableComposeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JGOPagerState(
    viewModel: PagerContainer,
    val coroutineScope: CoroutineScope
) : ResizableComposeState<PagerContainer>(viewModel), PagerView {
    val pagerState = PagerState()
    /**
     * Starts as FADE until the model calls setTransition.
     */
    val transition = mutableStateOf(JGOPagerBox.Transition.FADE)
    val userScrollEnabled = mutableStateOf(false)

    override fun setTransition(transition: JGOPagerBox.Transition) {
        this.transition.value = transition
    }

    override fun setCurrentPage(page: Int) {
        // animateScrollToPage suspends, so each request starts its own coroutine in the given
        // scope.
        coroutineScope.launch {
            @Suppress("DEPRECATION")
            pagerState.animateScrollToPage(page)
        }
    }

    override fun setAutoScroll(enabled: Boolean) {
        userScrollEnabled.value = enabled
    }
}
