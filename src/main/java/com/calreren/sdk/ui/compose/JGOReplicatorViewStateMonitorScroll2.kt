/*
 * A function object that reports a replicator list's scroll position as the first visible item
 * index paired with its pixel offset.
 */
package com.calreren.sdk.ui.compose

private class JGOReplicatorViewStateMonitorScroll2(
    private val state: JGOReplicatorViewState,
) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> = state.listState.firstVisibleItemIndex to
        state.listState.firstVisibleItemScrollOffset
}
