/*
 * Renders a replicator container in Compose. A view state built from the container supplies
 * visibility, layout, items, spacing, snap mode and scroll size, and the layer picks a lazy
 * column, a lazy row or a fixed-size box to show them. Lazy lists get a scroll bar, content
 * padding from the style, item spacing from scrollOffset and a fling behavior chosen from the snap
 * mode, and each one starts monitorScroll. Other layouts draw every item inside a box sized by
 * scrollX and scrollY, which sits inside the scrolling modifier.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.compose.JGOReplicatorViewState as LazyReplicatorComposeState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.JGOScrollSnap
import com.calreren.sdk.ui.ReplicatorContainer
import com.calreren.sdk.ui.Layout
import com.calreren.sdk.ui.ReplicatorView
import dev.chrisbanes.snapper.ExperimentalSnapperApi
import dev.chrisbanes.snapper.SnapOffsets
import dev.chrisbanes.snapper.rememberSnapperFlingBehavior

@Composable
fun JGOReplicatorLayer(
    viewModel: ReplicatorContainer,
) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // The factory lambda passes the container, the current density and a coroutine scope bound to
    // this composition into the state, and apply makes that state the receiver for the rest of the
    // body.
    rememberViewState<ReplicatorContainer, ReplicatorView, LazyReplicatorComposeState>(viewModel = viewModel) { LazyReplicatorComposeState(it, density, coroutineScope) }.apply {
        if (isVisible) {
            // The layout is read once here, so both branch conditions test the same value.
            val layout = layout.value
            CalrerenScrollContainer(
                scrollModel = viewModel,
                modifier = commonModifier(),
                content = {
                    if (viewModel.isLeaf() && (layout == JGOReplicatorBox.ReplicationLayout.VERTICAL || layout == JGOReplicatorBox.ReplicationLayout.COLUMN)) {
                        // Only a leaf container with a VERTICAL or COLUMN layout gets a lazy
                        // column. A non-leaf container falls through to the box branch, whatever
                        // its layout.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().verticalScrollBar(listState, scrollBarColor().toColorLong()),
                            state = listState,
                            contentPadding = style?.padding?.toPaddingValues() ?: PaddingValues(0.dp),
                            verticalArrangement = Arrangement.spacedBy(scrollOffset.value.dp, Alignment.Top),
                            flingBehavior = snap.value.rememberSnapFlingBehavior(listState)
                        ) {
                            // this@apply names the view state's items list, because the lazy list
                            // scope also brings an items function into scope. Each entry's value
                            // is rendered as one lazy item.
                            items(this@apply.items.value) { renderLayer(it.value) }
                        }

                        // Keyed on the state, so monitorScroll starts when this branch enters
                        // composition. It restarts only if the state instance changes, and it is
                        // cancelled when the branch leaves composition.
                        LaunchedEffect(this@apply) {
                            monitorScroll()
                        }
                    } else if (viewModel.isLeaf() && (layout == JGOReplicatorBox.ReplicationLayout.HORIZONTAL || layout == JGOReplicatorBox.ReplicationLayout.ROW)) {
                        // This mirrors the column branch for a leaf with a HORIZONTAL or ROW
                        // layout, with spacing and scroll bar along the x axis.
                        LazyRow(
                            modifier = Modifier.fillMaxSize().horizontalScrollBar(listState, scrollBarColor().toColorLong()),
                            state = listState,
                            contentPadding = style?.padding?.toPaddingValues() ?: PaddingValues(0.dp),
                            horizontalArrangement = Arrangement.spacedBy(scrollOffset.value.dp, Alignment.Start),
                            flingBehavior = snap.value.rememberSnapFlingBehavior(listState)
                        ) {
                            items(this@apply.items.value) { renderLayer(it.value) }
                        }

                        LaunchedEffect(this@apply) {
                            monitorScroll()
                        }
                    } else {
                        // Other layouts: all items are drawn inside a fixed-size box.
                        Box(modifier = scrollingModifier()) {
                            // The inner box takes scrollX by scrollY in dp, for example 800 by
                            // 300, which gives the outer scrolling modifier an 800 by 300 dp area.
                            // All items are composed at once here, not lazily.
                            Box(modifier = Modifier.size(scrollX.value.dp, scrollY.value.dp)) {
                                items.value.forEach { renderLayer(it.value) }
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * Maps each snap mode to a fling behavior. NONE keeps the default scrollable fling, while START,
 * CENTER and END use the Snapper library to snap an item's start, center or end against the given
 * list state. It must be called from composition.
 */
@OptIn(ExperimentalSnapperApi::class)
@Composable
fun JGOScrollSnap.rememberSnapFlingBehavior(
    lazyListState: LazyListState
): FlingBehavior = when (this) {
    JGOScrollSnap.NONE -> ScrollableDefaults.flingBehavior()
    JGOScrollSnap.START -> rememberSnapperFlingBehavior(
        lazyListState = lazyListState,
        snapOffsetForItem = SnapOffsets.Start,
    )
    JGOScrollSnap.CENTER -> rememberSnapperFlingBehavior(
        lazyListState = lazyListState,
        snapOffsetForItem = SnapOffsets.Center,
    )
    JGOScrollSnap.END -> rememberSnapperFlingBehavior(
        lazyListState = lazyListState,
        snapOffsetForItem = SnapOffsets.End,
    )
}

/** The box's layout; the lazy lists take its padding as their content padding. */
private val BaseComposeState<*>.style: Layout? get() = accessibilityInfo.value
