/*
 * Resumes a cancellable Unit continuation when the dialog closes; playFullScreenVideo waits on it
 * until the player dialog is gone.
 */
package com.calreren.sdk.android.ui

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ResumeOnDismissListener(
    private val continuation: CancellableContinuation<Unit>
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        continuation.resume(Unit)
    }
}
