package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox

/*
 * ReplicatorScroll = (firstVisibleItemIndex, firstVisibleItemOffset)
 * Applies the box's scroll position to the view
 */
internal object ReplicatorScrollBinding : (ReplicatorView, JGOReplicatorBox) -> Unit {
    override fun invoke(target: ReplicatorView, linkedBox: JGOReplicatorBox) {
        // Set scroll position
        val index = linkedBox.firstVisibleItemIndex.value
        val offset = linkedBox.firstVisibleItemOffset.value
        // The offset is converted to Float and passed before the index, in scrollTo's parameter
        // order.
        target.scrollTo(offset.toFloat(), index)
    }
}
