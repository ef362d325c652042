/*
 * Draws thin scroll indicators over scrollable Compose content and ties a box's scroll position to
 * Compose scroll state. Three metric functions take a ScrollState, LazyListState or PagerState
 * plus a viewport length and return a thumb offset and size in pixels. The per-state scroll bar
 * modifiers add nothing when there is nothing to scroll; otherwise they pass those metrics to
 * drawScrollBar, which paints a rectangle along the right or bottom edge with an animated alpha.
 * scrollingModifier builds scroll states for the directions a box allows, keeps them in step both
 * ways with its scrollX and scrollY values in dp, and adds the bar and scroll modifiers.
 */
@file:OptIn(ExperimentalPagerApi::class)

package com.calreren.sdk.ui.compose

import android.view.ViewConfiguration
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.calreren.sdk.ui.ScrollTarget
import com.calreren.sdk.ui.Lifecycle2
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Color2

/**
 * The thumb is proportional, and the content length is the scroll range plus the viewport. With
 * maxValue 600, a 400px viewport and value 300, the total is 1000, so the thumb starts at 120px
 * and is 160px long.
 */
fun scrollThumbMetrics(
    state: ScrollState,
    viewportLength: Float,
): Pair<Float, Float> {
    val totalLength = state.maxValue + viewportLength
    val thumbOffset = (state.value / totalLength) * viewportLength
    val thumbSize = (viewportLength / totalLength) * viewportLength
    return thumbOffset to thumbSize
}

/**
 * Estimates the list length from the average size of the visible items. Four visible items of
 * 100px in a 20-item list give 2000px. With the first item at index 5 and offset -30 in a 400px
 * viewport, the content offset is 530px, the thumb offset 106px and the thumb size 80px. Returns
 * null when no item is visible.
 */
@Suppress("MagicNumber")
fun lazyListThumbMetrics(
    state: LazyListState,
    viewportLength: Float,
): Pair<Float, Float>? {
    val visibleItems = state.layoutInfo.visibleItemsInfo
    return visibleItems.firstOrNull()?.let { firstItem ->
        val averageSize = visibleItems.sumOf { it.size }.toFloat() / visibleItems.size
        val estimatedTotalSize = averageSize * state.layoutInfo.totalItemsCount
        if (viewportLength >= estimatedTotalSize) {
            // All items fit in the viewport; no thumb is drawn.
            null
        } else {
            // firstItem.offset is negative when the item is partly scrolled out of view, so
            // subtracting it adds the hidden part.
            val offset = firstItem.index * averageSize - firstItem.offset
            val thumbOffset = (offset / estimatedTotalSize) * viewportLength
            val thumbSize = (viewportLength / estimatedTotalSize) * viewportLength
            thumbOffset to thumbSize
        }
    }
}

/**
 * Each page gets an equal slice of the viewport, and the thumb is one slice long. With 4 pages
 * over 400px, page 1 with currentPageOffset 0.5 puts a 100px thumb at 150px. Callers only use this
 * when pageCount is above 1.
 */
@Suppress("MagicNumber")
fun pagerThumbMetrics(
    state: PagerState,
    viewportLength: Float,
): Pair<Float, Float> {
    val pageSize = viewportLength / state.pageCount
    val offsetPx = state.currentPage + state.currentPageOffset
    val scrollOffset = offsetPx * pageSize
    return scrollOffset to pageSize
}

@Suppress("MagicNumber")
@Composable
private fun Modifier.drawScrollBar(
    isScrolling: Boolean,
    color: Color,
    isVertical: Boolean,
    metrics: (Float) -> Pair<Float, Float>?,
): Modifier {
    // Shows the bar right away on first composition, then lets it fade out
    val firstShow = remember { mutableStateOf(true) }
    // The target alpha is 0.5 while scrolling or before the first effect runs, and 0 otherwise. On
    // first show the bar appears at once through a zero-length tween. While scrolling it fades in
    // over 150ms. When idle it fades out after the platform scroll delay, over the platform fade
    // duration.
    val alpha = animateFloatAsState(
        targetValue = if (!isScrolling && !firstShow.value) 0f else 0.5f,
        animationSpec = if (firstShow.value) {
            tween(0)
        } else if (isScrolling) {
            tween(durationMillis = 150)
        } else {
            tween(
                delayMillis = ViewConfiguration.getScrollDefaultDelay(),
                durationMillis = ViewConfiguration.getScrollBarFadeDuration()
            )
        }
    )
    // Runs after the first composition. Clearing the flag recomposes with a target of 0 when no
    // scroll is in progress, so the first bar fades out with the delayed tween.
    LaunchedEffect(Unit) {
        firstShow.value = false
    }
    // alpha.value is read only inside the draw lambda, so a change of alpha triggers a redraw
    // instead of a recomposition; the lambda is rebuilt only when one of its keys changes.
    val onDraw = remember<ContentDrawScope.() -> Unit>(alpha, metrics, isVertical, color) {
        {
            // The content is drawn first so that the bar paints over it.
            drawContent()

            // The viewport length is the size along the scroll axis; when the metrics return null,
            // no bar is drawn.
            val viewportLength = if (isVertical) size.height else size.width
            metrics(viewportLength)?.let { (scrollOffset, scrollSize) ->
                val barColor = color.copy(alpha = alpha.value)
                val barThickness = thickness.toPx()
                if (isVertical) {
                    // A vertical bar runs along the right edge and a horizontal bar along the
                    // bottom edge, each one thickness wide.
                    drawRect(
                        color = barColor,
                        topLeft = Offset(size.width - barThickness, scrollOffset),
                        size = Size(barThickness, scrollSize),
                    )
                } else {
                    drawRect(
                        color = barColor,
                        topLeft = Offset(scrollOffset, size.height - barThickness),
                        size = Size(scrollSize, barThickness),
                    )
                }
            }
        }
    }
    return drawWithContent(onDraw)
}

@Composable
private fun Modifier.horizontalScrollBar(
    state: ScrollState,
    color: Color
): Modifier {
    // maxValue is 0 when the content fits, so the modifier comes back unchanged and no bar is
    // drawn.
    return if (state.maxValue > 0) {
        drawScrollBar(
            isScrolling = state.isScrollInProgress,
            color = color,
            isVertical = false
        ) { viewportLength -> scrollThumbMetrics(state, viewportLength) }
    } else {
        this
    }
}

@Composable
internal fun Modifier.horizontalScrollBar(
    state: LazyListState,
    color: Color
): Modifier {
    val visibleItems = state.layoutInfo.visibleItemsInfo
    // With no visible items there is nothing to measure, so no bar is added; lazyListThumbMetrics
    // can still skip drawing when all items fit.
    return visibleItems.firstOrNull()?.let {
        drawScrollBar(
            isScrolling = state.isScrollInProgress,
            color = color,
            isVertical = false
        ) { viewportLength -> lazyListThumbMetrics(state, viewportLength) }
    } ?: this
}

@Composable
internal fun Modifier.horizontalScrollBar(
    state: PagerState,
    color: Color
): Modifier {
    // A single page needs no indicator, so the modifier comes back unchanged.
    return if (state.pageCount > 1) {
        drawScrollBar(
            isScrolling = state.isScrollInProgress,
            color = color,
            isVertical = false
        ) { viewportLength -> pagerThumbMetrics(state, viewportLength) }
    } else {
        this
    }
}

@Composable
private fun Modifier.verticalScrollBar(
    state: ScrollState,
    color: Color
): Modifier {
    return if (state.maxValue > 0) {
        drawScrollBar(
            isScrolling = state.isScrollInProgress,
            color = color,
            isVertical = true
        ) { viewportLength -> scrollThumbMetrics(state, viewportLength) }
    } else {
        this
    }
}

@Composable
internal fun Modifier.verticalScrollBar(
    state: LazyListState,
    color: Color
): Modifier {
    val visibleItems = state.layoutInfo.visibleItemsInfo
    return visibleItems.firstOrNull()?.let {
        drawScrollBar(
            isScrolling = state.isScrollInProgress,
            color = color,
            isVertical = true
        ) { viewportLength -> lazyListThumbMetrics(state, viewportLength) }
    } ?: this
}

@Composable
internal fun Modifier.verticalScrollBar(
    state: PagerState,
    color: Color
): Modifier {
    return if (state.pageCount > 1) {
        drawScrollBar(
            isScrolling = state.isScrollInProgress,
            color = color,
            isVertical = true
        ) { viewportLength -> pagerThumbMetrics(state, viewportLength) }
    } else {
        this
    }
}

/**
 * Returns fillMaxSize alone when the box scrolls in neither direction. When both directions are
 * allowed, the vertical part is applied before the horizontal one.
 */
@Composable
internal fun <T> ResizableComposeState<out T>.scrollingModifier(): Modifier where T : Lifecycle2, T : ScrollTarget {
    var modifier: Modifier = Modifier.fillMaxSize()
    if (viewModel.scrollDirection.includesVertical) {
        val density = LocalDensity.current
        // Scroll position is mirrored in scrollY.value in dp. Scrolling writes it, and changes to
        // it scroll the state.
        val state = remember {
            // remember without keys creates the state only once, so the dp-to-pixel conversion
            // uses the density of the first composition; 120dp at density 2 starts the scroll at
            // 240px.
            ScrollState(initial = with(density) { scrollY.value.dp.roundToPx() })
        }
        // Writes each user scroll back to scrollY, converted from pixels to dp.
        LaunchedEffect(state) {
            snapshotFlow { state.value }.collect {
                scrollY.value = with(density) { it.toDp().value }
            }
        }
        // Moves the Compose state whenever scrollY changes from outside; scrollTo suspends, which
        // is why it runs inside an effect.
        LaunchedEffect(Unit) {
            snapshotFlow { scrollY.value }.collect {
                state.scrollTo(with(density) { it.dp.roundToPx() })
            }
        }

        // The bar modifier comes before verticalScroll, so it draws over the fixed viewport at the
        // viewport's size rather than moving with the scrolled content.
        modifier = modifier
            .verticalScrollBar(state = state, color = scrollBarColor().toColorLong())
            .verticalScroll(state = state)
    }
    // Mirrors the vertical setup, using scrollX and horizontal scrolling.
    if (viewModel.scrollDirection.includesHorizontal) {
        val density = LocalDensity.current
        val state = remember {
            ScrollState(initial = with(density) { scrollX.value.dp.roundToPx() })
        }
        LaunchedEffect(state) {
            snapshotFlow { state.value }.collect {
                scrollX.value = with(density) { it.toDp().value }
            }
        }
        LaunchedEffect(Unit) {
            snapshotFlow { scrollX.value }.collect {
                state.scrollTo(with(density) { it.dp.roundToPx() })
            }
        }
        modifier = modifier
            .horizontalScrollBar(state = state, color = scrollBarColor().toColorLong())
            .horizontalScroll(state = state)
    }
    return modifier
}

/**
 * The bar thickness shared by both orientations; it is turned into pixels inside the draw scope.
 */
val thickness = 4.dp

/**
 * Scroll bars take the box's contrast colour: black over light backgrounds, white over dark ones.
 */
internal fun BaseComposeState<*>.scrollBarColor(): Color2 =
    (viewModel as JGOBox).contrastColor(JGOExpressionContext.EMPTY)
