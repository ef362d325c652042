/*
 * Lazily builds a log text giving the wait before a variable's next fetch.
 */
package com.calreren.sdk.monitor

import kotlin.time.Duration

internal class ScheduleFetchMessage(
    private val delayUntilNextFetch: Duration,
    private val tracker: VariableRemoteTracker
) : () -> String {
    /**
     * The Duration prints in its own format, e.g. 5s.
     */
    public override fun invoke(): String =
        "Scheduling fetch in $delayUntilNextFetch for ${tracker.variable}"
}
