/*
 * Builds the log text for an activity result by wrapping the three values in a private callable
 * and calling it at once, so the function returns the finished string.
 */
package com.calreren.sdk.android.ui

import android.content.Intent

private class ActivityResultLogMessage(
    private val requestCode: Int,
    private val resultCode: Int,
    private val data: Intent?,
) : () -> String {
    /**
     * The Intent is rendered through its own toString, and a null one prints as "null".
     */
    override fun invoke(): String =
        "onActivityResult($requestCode, $resultCode, $data)"
}

/** Message of JGOMainActivity.onActivityResult, for the logger's lazy-message parameter. */
internal fun MainActivityDelegateOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String =
    ActivityResultLogMessage(requestCode, resultCode, data)()
