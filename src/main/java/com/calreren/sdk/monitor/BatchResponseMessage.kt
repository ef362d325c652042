/*
 * Lazily builds a log text for a batch response, reporting whether it succeeded and which
 * variables were in the batch.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.network.models.JGOVariablesModel

internal class BatchResponseMessage(
    private val response: JGOVariablesModel?,
    private val batchVarNames: List<String>
) : () -> String {
    public override fun invoke(): String = buildString {
        append("executeNextBatchRequest() got response, success=")
        // A null response and a success flag that is not true both print false.
        append(response?.success == true)
        append(" > ")
        append(batchVarNames)
    }
}
