/*
 * Builds text with all the recognized text, only when invoked.
 */
package com.calreren.sdk.android.ui

import com.google.mlkit.vision.text.Text

internal class ScannedResultMessage(private val result: Text) : () -> String {
    override fun invoke(): String {
        return "Scanned: ${result.text}"
    }
}
