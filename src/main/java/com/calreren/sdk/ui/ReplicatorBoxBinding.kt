/*
 * Registers a replicator box's attributes on a ReplicatorView binding scope in five groups, each
 * with its own binder: layout, data with template, scroll index with offset, scroll snap, and gap.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOReplicatorBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.JGOViewBindings.BindingScope

/*
 * ReplicatorBox:
 * - attributes:
 *   - replication layout
 *   - items data (replicationData, template)
 *   - scroll state (firstVisibleItemIndex, firstVisibleItemOffset)
 *   - scroll snap
 *   - gap
 */
internal object ReplicatorBoxBinding : (BindingScope<JGOReplicatorBox, ReplicatorView>) -> Unit {
    override fun invoke(scope: BindingScope<JGOReplicatorBox, ReplicatorView>) {
        scope.bind(JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT, ReplicatorLayoutBinding)

        // Data and template share one binder, which passes the box's lazyVisualChildren to
        // setItems.
        scope.bind(
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA,
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE,
            ReplicatorDataBinding
        )

        // Index and offset share one binder, which passes both to scrollTo in a single call.
        scope.bind(
            JGONodeAttributeKey.REPLICATORBOX_FIRST_VISIBLE_ITEM_INDEX,
            JGONodeAttributeKey.REPLICATORBOX_FIRST_VISIBLE_ITEM_OFFSET,
            ReplicatorScrollBinding
        )

        scope.bind(JGONodeAttributeKey.USERINTERACTION_SCROLL_SNAP, ReplicatorScrollSnapBinding)

        scope.bind(JGONodeAttributeKey.BOX_GAP, ReplicatorGapBinding)
    }
}
