/*
 * Lazily builds a log text listing the variable names in a started batch.
 */
package com.calreren.sdk.monitor

internal class BatchStartedMessage(private val batch: List<VariableRemoteTracker>) : () -> String {
    public override fun invoke(): String = buildString {
        append("executeNextBatchRequest() batch started > [")
        // Names are joined by commas without spaces, e.g. [a,b], and an empty batch prints [].
        append(batch.joinToString(",", transform = BatchVariableNameSelector))
        append(']')
    }
}
