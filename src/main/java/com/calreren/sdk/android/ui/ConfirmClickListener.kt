package com.calreren.sdk.android.ui

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Positive button of confirm; the dialog closes after the click, so it resumes at most
 * once.
 */
class ConfirmClickListener(
    private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        continuation.resume(true)
    }
}
