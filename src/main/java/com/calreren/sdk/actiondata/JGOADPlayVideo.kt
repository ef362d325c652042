/*
 * Shows a full-screen video dialog for the file named in attribute 0 and suspends until the dialog
 * completes. The path comes from a chain of cache and bundle lookups, and attribute 2 decides
 * whether playback controls are shown.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asBoolean
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.network.JGOEagerFileCache
import com.calreren.sdk.ui.JGODialog

internal class JGOADPlayVideo(val params: ActionParams) : Action {
    override suspend fun execute(context: SdkContext) {
        val videoFileName = params.resolveAttribute(0).asString()
        if (videoFileName.isNullOrBlank()) {
            context.logger.warn("JGOADPlayVideo", null) { "Missing/empty video parameter" }
            return
        }
        // Tries the cache file path, then bundled media, then the cached path, and finally the raw
        // filename itself, so path is never null.
        val path = context.eagerFileCache.getFilePath(
            name = videoFileName,
            scope = JGOEagerFileCache.Scope.VIDEO,
        )
            ?: context.bundledMedia.resolvePath(
                videoFileName,
                JGOEagerFileCache.Scope.VIDEO
            )
            ?: context.eagerFileCache.getCachedPath(
                name = videoFileName,
                scope = JGOEagerFileCache.Scope.VIDEO
            )

        ?: videoFileName
        // An absent or non-boolean attribute means no controls.
        val hasControls = params.resolveAttribute(2).asBoolean() ?: false
        val dialog = JGODialog.FullScreenVideo(
            path = path,
            controls = hasControls,
            audioEnabled = context.audio.isAudioEnabled(),
        )
        context.dialogs.await(dialog)
    }
    override fun toString() = "PLAY_VIDEO"

    companion object {
    }
}
