/*
 * Maps a tracker to its variable's name, as the joinToString transform in batch logs.
 */
package com.calreren.sdk.monitor

internal object BatchVariableNameSelector : (VariableRemoteTracker) -> CharSequence {
    override fun invoke(tracker: VariableRemoteTracker): CharSequence {
        return tracker.variable.name
    }
}
