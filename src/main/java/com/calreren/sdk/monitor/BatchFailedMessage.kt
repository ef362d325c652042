/*
 * Lazily builds a log text for a failed batch request, joining the error message with the batch's
 * variable names.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.network.JGONetworkError

internal class BatchFailedMessage(
    private val error: JGONetworkError,
    private val batchVarNames: List<String>
) : () -> String {
    public override fun invoke(): String = buildString {
        append("executeNextBatchRequest() request failed, ")
        append(error.message)
        append(" > ")
        // The list prints through its toString, e.g. [a, b].
        append(batchVarNames)
    }
}
