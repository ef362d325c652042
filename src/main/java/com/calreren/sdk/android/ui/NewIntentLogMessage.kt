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

/** Message of JGOMainActivity.onNewIntent, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnNewIntent(intent: Intent?): String = NewIntentLogMessage(intent)()
