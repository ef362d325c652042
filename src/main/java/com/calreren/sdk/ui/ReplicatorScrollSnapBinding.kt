package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox

/*
 * ReplicatorScrollSnap = scrollSnap
 * Applies the scroll snap setting to the view
 */
internal object ReplicatorScrollSnapBinding : (ReplicatorView, JGOReplicatorBox) -> Unit {
    override fun invoke(target: ReplicatorView, linkedBox: JGOReplicatorBox) {
        // The snap value is forwarded as read, with no fallback applied here.
        val scrollSnap = linkedBox.scrollSnap.value
        target.setScrollSnap(scrollSnap)
    }
}
