package com.calreren.sdk.android.ui

import android.content.Intent

private class NewIntentLogMessage(
    private val intent: Intent?,
) : () -> String {
    /**
     * Holds the intent and formats it only when the text is requested.
     */
    override fun invoke(): String = "onNewIntent(): $intent"
}
