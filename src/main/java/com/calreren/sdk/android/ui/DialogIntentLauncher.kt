/*
 * Runnable that starts the given intent from the renderer's activity with REQUEST_CODE_AWAIT as
 * its request code.
 */
package com.calreren.sdk.android.ui

import android.content.Intent

internal class DialogIntentLauncher(
    private val renderer: JGODialogRenderer,
    private val intent: Intent
) : Runnable {
    override fun run() {
        renderer.activity.startActivityForResult(intent, JGOMainActivity.REQUEST_CODE_AWAIT)
    }
}
