/*
 * Waits the given duration and then adds the tracker to the monitor's queue. If the coroutine is
 * cancelled during the wait, the add is skipped.
 */
package com.calreren.sdk.monitor

import kotlin.time.Duration
import kotlinx.coroutines.delay

internal suspend fun scheduleAddToQueue(
    delayUntilNextFetch: Duration,
    monitor: JGOVariableMonitor,
    tracker: VariableRemoteTracker
) {
    delay(delayUntilNextFetch)
    monitor.addToQueue(tracker)
}
