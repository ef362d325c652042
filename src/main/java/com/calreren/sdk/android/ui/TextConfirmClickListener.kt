/*
 * Resumes promptText with the field's current content when OK is pressed; an empty field yields an
 * empty string, not a cancellation.
 */
package com.calreren.sdk.android.ui

import android.content.DialogInterface
import android.widget.EditText
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class TextConfirmClickListener(
    private val continuation: CancellableContinuation<String>,
    private val editText: EditText
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        continuation.resume(editText.text.toString())
    }
}
