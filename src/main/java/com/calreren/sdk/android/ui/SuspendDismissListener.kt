/*
 * Resumes a plain continuation whenever the dialog is dismissed, so showAlert returns however the
 * alert was closed.
 */
package com.calreren.sdk.android.ui

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SuspendDismissListener(
    private val continuation: Continuation<Unit>
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        continuation.resume(Unit)
    }
}
