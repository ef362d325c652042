/*
 * Opens a system chooser for picking any image through ACTION_GET_CONTENT, with the result
 * delivered to the renderer's activity under REQUEST_CODE_AWAIT.
 */
package com.calreren.sdk.android.ui

import android.content.Intent

internal class GetContentRunnable(val renderer: JGODialogRenderer) : Runnable {
    override fun run() {
        val intent = Intent.createChooser(Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT), "Choose")
        renderer.activity.startActivityForResult(intent, JGOMainActivity.REQUEST_CODE_AWAIT)
    }
}
