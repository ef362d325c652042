/*
 * Caches image sizes per URL in a key-value store named image_sizes, with each
 * ImageCache.ImageSize stored as JSON through kotlinx.serialization.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.persistent.ImageCache
import kotlinx.serialization.json.Json

class JGOKeyValueImageSizeDatabase(databaseProvider: MmkvPersistentStore) : ImageCache {

    private val database =
        databaseProvider.createStore(
            name = "image_sizes",
            serializer = { _, imageSize: ImageCache.ImageSize ->
                Json.encodeToString(ImageCache.ImageSize.serializer(), imageSize)
            },
            deserializer = { _, json: String -> Json.decodeFromString(ImageCache.ImageSize.serializer(), json) }
        )

    override fun getImageSize(url: String): ImageCache.ImageSize? {
        // Returns null when nothing is stored for this URL.
        return database.read(url)
    }

    override fun putImageSize(imageSize: ImageCache.ImageSize) {
        // The record's own URL is its key, so a second put for the same URL replaces the earlier
        // size.
        database.put(imageSize, imageSize.url)
    }
}
