/*
 * Loads image dimensions through the Coil backend's preload, records each width and height against
 * its URL in the persistent key cache, and routes requests through a URL-keyed async cache running
 * on the executor's background scope.
 */
package com.calreren.sdk.assets

import com.calreren.sdk.box.JGOImageSize
import com.calreren.sdk.box.PersistentKeyCache
import com.calreren.sdk.network.JGOCoilImageBackend
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.KeyedAsyncCache

internal class JGOAndroidImageLoader(
    private val imageStore: PersistentKeyCache,
    executor: JGOExecutor,
    private val coilImageBackend: JGOCoilImageBackend,
) : JGOImageSizeLoader {
    private val cache = KeyedAsyncCache<String, JGOImageSize>(executor.backgroundScope)

    override suspend fun loadImageSize(url: String, highPriority: Boolean) =
        cache.getOrAsync({
            return@getOrAsync coilImageBackend
                .preload(url, highPriority)
                .also { size -> imageStore.put(size.width, size.height, url) }
        }, url).await()
}
