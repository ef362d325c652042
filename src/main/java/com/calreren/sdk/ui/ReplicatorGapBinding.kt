package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox

/*
 * ReplicatorGap = gap
 * Passes the gap to the view
 */
internal object ReplicatorGapBinding : (ReplicatorView, JGOReplicatorBox) -> Unit {
    override fun invoke(target: ReplicatorView, linkedBox: JGOReplicatorBox) {
        val gap = linkedBox.gap.value
        // The gap is converted to Float before it reaches the view.
        target.setScrollOffset(gap.toFloat())
    }
}
