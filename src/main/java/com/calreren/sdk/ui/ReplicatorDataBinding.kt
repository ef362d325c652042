package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox

/*
 * ReplicatorData = (replicationData, replicationTemplate)
 * Sets the replicated items on the view
 */
internal object ReplicatorDataBinding : (ReplicatorView, JGOReplicatorBox) -> Unit {
    override fun invoke(target: ReplicatorView, linkedBox: JGOReplicatorBox) {
        // Items come from the box's lazy visual children, not from the raw data attribute.
        val lazyItems = linkedBox.lazyVisualChildren()
        target.setItems(lazyItems)
    }
}
