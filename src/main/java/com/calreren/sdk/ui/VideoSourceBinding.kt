/*
 * Resolves a video box's source into a path for the VideoView under the VIDEO scope, trying the
 * eager file path first, then bundled media, then the cached path, and finally the raw source
 * string.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.VideoBox
import com.calreren.sdk.network.JGOEagerFileCache

/*
 * VideoSource = source
 * Resolves the video source through the file caches, falling back to the source itself
 */
internal object VideoSourceBinding : (VideoView, VideoBox) -> Unit {
    override fun invoke(target: VideoView, linkedBox: VideoBox) {
        val source = (linkedBox.source.value?.takeIf { it.isNotBlank() }).let {
            if(it != null) {
                val scene = linkedBox.params.scene
                linkedBox.params.scene.context.eagerFileCache.getFilePath(
                    it,
                    JGOEagerFileCache.Scope.VIDEO
                )?: scene.context.bundledMedia.resolvePath(
                    it,
                    JGOEagerFileCache.Scope.VIDEO,
                )?: linkedBox.params.scene.context.eagerFileCache.getCachedPath(
                    it,
                    JGOEagerFileCache.Scope.VIDEO
                )?: it
            } else {
                null
            }
        }
        // A null or blank source skips every lookup and sets an empty string, so "  " becomes "".
        target.setSource(source ?: "")
    }
}
