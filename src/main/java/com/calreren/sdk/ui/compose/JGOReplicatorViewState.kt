package com.calreren.sdk.ui.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.JGOScrollSnap
import com.calreren.sdk.ui.ReplicatorContainer
import com.calreren.sdk.ui.ReplicatorView
import com.calreren.sdk.ui.Lifecycle2
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JGOReplicatorViewState(
    viewModel: ReplicatorContainer,
    val density: androidx.compose.ui.unit.Density,
    val coroutineScope: CoroutineScope
) : ResizableComposeState<ReplicatorContainer>(viewModel),
    ReplicatorView {

    val layout = mutableStateOf(JGOReplicatorBox.ReplicationLayout.VERTICAL)

    val snap = mutableStateOf(JGOScrollSnap.NONE)
    val scrollOffset = mutableStateOf(0f)
    /**
     * Starts as an empty list; setItems replaces it with the box's lazily built children.
     */
    val items = mutableStateOf<List<Lazy<Lifecycle2>>>(emptyList())

    /**
     * This is a plain field, not snapshot state, so the same scroll position object lives as long
     * as this holder.
     */
    val listState = LazyListState()

    override fun setScrollSnap(snap: JGOScrollSnap) {
        this.snap.value = snap
    }

    override fun setReplicationLayout(layout: JGOReplicatorBox.ReplicationLayout) {
        this.layout.value = layout
    }

    override fun setScrollOffset(offset: Float) {
        scrollOffset.value = offset
    }

    /**
     * scrollToItem suspends, so it is launched in coroutineScope and this returns before the
     * scroll happens. The offset is converted from dp to pixels and truncated.
     */
    override fun scrollTo(offset: Float, index: Int) {
        coroutineScope.launch {
            listState.scrollToItem(index, with(density) { offset.dp.toPx() }.toInt())
        }
    }

    override fun setItems(list: List<Lazy<Lifecycle2>>) {
        items.value = list
    }

    /**
     * Reports the list's scroll position back to the box as it changes: the first visible item
     * and the offset into it, converted from pixels to dp.
     */
    suspend fun monitorScroll() {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect { (index, offset) ->
                viewModel.smoothScrollTo(with(density) { offset.toDp().value }, index)
            }
    }
}
