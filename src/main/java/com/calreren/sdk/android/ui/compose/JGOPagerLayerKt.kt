/*
 * Renders a pager container as a Compose pager, picking a vertical slide, a horizontal slide or a
 * fade built on a horizontal pager from the state's transition value, and rendering nothing for
 * any other value. Each page draws the child at its index through the layer renderer. Content
 * padding comes from the state's layout padding and falls back to zero. An effect watches the
 * pager's current page and reports every change back to the container, so the container's scroll
 * position follows the user's swipes.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.VerticalPager
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.calreren.sdk.box.JGOPagerBox
import com.calreren.sdk.ui.PagerContainer
import com.calreren.sdk.ui.compose.renderLayer as JGOLayer
import com.calreren.sdk.ui.compose.commonModifier as jgoFillElement
import com.calreren.sdk.ui.compose.rememberViewState
import com.calreren.sdk.ui.compose.BaseComposeState
import com.calreren.sdk.ui.Layout
import com.calreren.sdk.ui.Edges
import com.calreren.sdk.ui.compose.toPaddingValues as toAccompanistPadding

import kotlin.math.absoluteValue

@OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
@Composable
fun JGOPagerLayer(viewModel: PagerContainer) {
    val scope = rememberCoroutineScope()
    // The remembered state gets this composition's coroutine scope, and the pager state read below
    // comes from it.
    val state = viewModel.rememberViewState { JGOPagerState(it, scope) }
    // Hiding the pager removes only the composed pages; the page-tracking effect further down sits
    // outside this check and keeps running.
    if (state.isVisible) {
        when(state.transition.value) {
            JGOPagerBox.Transition.SLIDE_VERTICAL -> {
                VerticalPager(
                    modifier = jgoFillElement(state, false),
                    count = viewModel.children.size,
                    state = state.pagerState,
                    contentPadding = state.layout()?.padding()?.toAccompanistPadding()
                        ?: PaddingValues(0.dp),
                ) { index ->
                    JGOLayer(viewModel.children[index])
                }
            }
            JGOPagerBox.Transition.SLIDE_HORIZONTAL -> {
                HorizontalPager(
                    modifier = jgoFillElement(state, false),
                    count = viewModel.children.size,
                    state = state.pagerState,
                    contentPadding = state.layout()?.padding()?.toAccompanistPadding()
                        ?: PaddingValues(0.dp),
                ) { index ->
                    JGOLayer(viewModel.children[index])
                }
            }
            JGOPagerBox.Transition.FADE -> {
                // Providing null turns off the overscroll effect, so swiping past the first or
                // last page shows no stretch or glow over the stacked pages.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    HorizontalPager(
                        modifier = jgoFillElement(state, false),
                        count = viewModel.children.size,
                        state = state.pagerState,
                        contentPadding = state.layout()?.padding()?.toAccompanistPadding()
                            ?: PaddingValues(0.dp),
                    ) { page ->
                        BoxWithConstraints {
                            Box(modifier = Modifier.graphicsLayer {
                                // Offset of this page from the scroll position; the translation
                                // cancels the scroll so pages stay stacked, and pages on the
                                // negative side fade by their distance
                                val pageOffset = calculateCurrentOffsetForPage(page)
                                // With an offset of -0.5, alpha is 0.5; with -1.3, the offset is
                                // clamped to 1 and alpha reaches 0. Pages with positive offsets
                                // keep full alpha.
                                if (pageOffset < 0f) {
                                    alpha = 1f - pageOffset.absoluteValue.coerceIn(0f, 1f)
                                }
                                // The clamp limits the shift to one page width: an offset of 0.5
                                // on a 1080-pixel-wide box gives translationX 540, and an offset
                                // of 2 stops at 1080.
                                translationX = pageOffset.coerceIn(-1f, 1f) * constraints.maxWidth
                            }) {
                                JGOLayer(viewModel.children[page])
                            }
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    // Keying the effect on the container restarts collection when a different container is passed.
    // snapshotFlow emits only when currentPage changes, so each page is reported once per change.
    LaunchedEffect(viewModel) {
        snapshotFlow { state.pagerState.currentPage }.collect { index ->
            viewModel.setScrollPosition(index)
        }
    }
}

/** The pager's layout; its padding becomes the pages' content padding. */
private fun BaseComposeState<*>.layout(): Layout? = accessibilityInfo.value
/**
 * Gives the padding a function form, so the safe-call chain above can fall back to zero when no
 * layout is set.
 */
private fun Layout.padding(): Edges = padding
