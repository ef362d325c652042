/*
 * Shows a long toast that lists the names of variables that failed in a batch, with the list
 * capped in length. It reads the shared error list when it runs and suspends until the dialog call
 * returns.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import kotlin.jvm.internal.Ref

internal suspend fun reportBatchErrors(errorVars: Ref.ObjectRef<List<String>>, monitor: JGOVariableMonitor) {
    // More than 15 names keeps the first 15 plus a count. For example, 20 names give 15 names
    // followed by "5 more...".
    val errorList = if (errorVars.element.size > 15) {
        errorVars.element.take(15) + "${errorVars.element.size - 15} more..."
    } else {
        errorVars.element
    }.joinToString(", ")

    val dialogs: JGODialogs = monitor.dialogs
    dialogs.await(
        JGODialog.Toast(
            msg = "Variable error(s): $errorList",
            duration = JGODialog.Toast.Duration.Long,
        )
    )
}
