/*
 * Supplies a fixed lazy log text for an empty batch in executeNextBatchRequest().
 */
package com.calreren.sdk.monitor

internal object BatchEmptyMessage : () -> String {
    public override fun invoke(): String = "executeNextBatchRequest() batch empty"
}
