/*
 * Opens the document picker for openable files, limited to the MIME types in the capture options.
 * The result comes back to the renderer's activity under REQUEST_CODE_AWAIT.
 */
package com.calreren.sdk.android.ui

import android.content.Intent
import com.calreren.sdk.ui.CaptureOptions

internal class OpenDocumentRunnable(
    val renderer: JGODialogRenderer,
    val options: CaptureOptions,
) : Runnable {
    override fun run() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")

        var mimeTypes: Set<String> = options.mimeTypes
        val imageMimeTypes = options.imageMimeTypes()
        if (imageMimeTypes.isNotEmpty() &&
            options.needsTranscode()
        ) {
            // Replace the specific image types with a single 'image/*' entry.
            mimeTypes = mimeTypes.filter { !it.startsWith("image/") }.toSet() + "image/*"
        }

        val intentWithTypes = intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        renderer.activity.startActivityForResult(intentWithTypes, JGOMainActivity.REQUEST_CODE_AWAIT)
    }
}
