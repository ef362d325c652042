/*
 * Lazily builds a log text with the batch size after a network error.
 */
package com.calreren.sdk.monitor

internal class BatchSizeReducedMessage(private val monitor: JGOVariableMonitor) : () -> String {
    public override fun invoke(): String = buildString {
        append("executeNextBatchRequest() due to network error, batch size reduced to ")
        // The size is read from monitor.batcher when invoked, so it shows the value at logging
        // time.
        append(monitor.batcher.batchSize)
    }
}
