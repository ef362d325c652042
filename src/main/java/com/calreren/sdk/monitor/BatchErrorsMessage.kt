/*
 * Builds a log text of error variable names from a shared reference.
 */
package com.calreren.sdk.monitor

import kotlin.jvm.internal.Ref

internal class BatchErrorsMessage(private val errorVars: Ref.ObjectRef<List<String>>) : () -> String {
    /**
     * The reference is read only when invoked, so the text shows whatever list it holds at that
     * moment.
     */
    public override fun invoke(): String = "executeNextBatchRequest() > errors= ${errorVars.element}"
}
