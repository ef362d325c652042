/*
 * Starts a platform download for the URI in the first action attribute, using the second attribute
 * as the file name or, when that is absent or empty, a name derived from the URI itself. A missing
 * URI or a name that cannot be derived is logged and ends the action without launching anything. A
 * loading indicator is held only around the launch call.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.Action as PlatformAction
import com.calreren.sdk.util.DataUri
import com.calreren.sdk.util.UrlUtils
import com.calreren.sdk.actiondata.asString

internal class JGOADDownload(val params: ActionParams) : Action {
    override suspend fun execute(context: SdkContext) {
        val uri = params.resolveAttribute(0).asString()?.trim()

        if (uri.isNullOrBlank()) {
            context.logger.error("DOWNLOAD") { "Error: URI required" }
            return
        }

        val filename = params.resolveAttribute(1).asString()?.trim()

        // Use provided filename or extract from URI
        val actualFilename = when (filename) {
            // The filename was trimmed above, so a whitespace-only value becomes "" and also takes
            // this branch.
            null, "" -> {
                // If it's a data URI, try to extract the filename from it
                val dataUri = if (uri.contains("filename=")) {
                    DataUri.parse(uri)
                } else {
                    null
                }
                dataUri?.fileName ?: UrlUtils.extractPath(uri)
            }
            else -> filename
        }

        // If still blank, we can't proceed
        if (actualFilename.isNullOrBlank()) {
            context.logger.warning("JGOADDownload") { "Could not determine filename for download" }
            return
        }

        // The handle is cancelled in finally so the loading indicator is released even if
        // launching throws.
        val handle = context.loading.push()
        try {
            context.intents.launch(PlatformAction.Download(uri, actualFilename))
        } finally {
            handle.cancel()
        }
    }

    override fun toString(): String = "DOWNLOAD"
}
