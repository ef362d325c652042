package com.calreren.sdk.ui.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.JGOScrollSnap
import com.calreren.sdk.ui.ReplicatorContainer
import com.calreren.sdk.ui.ReplicatorView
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
     * Starts as an empty list rather than null, but setItems may store null.
     */
    val items = mutableStateOf<List<*>?>(emptyList<Any>())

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
     * scroll happens. The offset is truncated, e.g. 12.9 becomes 12 pixels.
     */
    override fun setScroll(offset: Float, index: Int) {
        coroutineScope.launch {
            listState.scrollToItem(index, offset.toInt())
        }
    }

    override fun setItems(list: ArrayList<*>?) {
        items.value = list
    }
}
