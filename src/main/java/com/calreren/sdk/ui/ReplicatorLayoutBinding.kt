package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox

/*
 * ReplicatorLayout = replicationLayout
 * Applies the box's replication layout to the view
 */
internal object ReplicatorLayoutBinding : (ReplicatorView, JGOReplicatorBox) -> Unit {
    /**
     * The layout is passed through unchanged, with no default applied here.
     */
    override fun invoke(target: ReplicatorView, linkedBox: JGOReplicatorBox) {
        val layout = linkedBox.mReplicationLayout.value
        target.setReplicationLayout(layout)
    }
}
