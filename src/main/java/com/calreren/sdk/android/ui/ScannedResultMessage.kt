package com.calreren.sdk.android.ui

/**
 * Log message builder; the text is built only when invoked.
 */
internal class ScannedResultMessage(private val result: p6.a_2) : () -> String {
    override fun invoke(): String {
        return "Scanned: ${result.a}"
    }
}
