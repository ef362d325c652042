/*
 * Resumes a suspended coroutine with the index stored in a shared IntRef, whichever dialog button
 * was clicked.
 */
package com.calreren.sdk.android.ui

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class ContinuationClickListener(
    val continuation: CancellableContinuation<Int>,
    val selection: Ref.IntRef,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The clicked button's which value is ignored.
        continuation.resume(selection.element)
    }
}
