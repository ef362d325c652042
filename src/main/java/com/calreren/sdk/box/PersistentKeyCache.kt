/*
 * Two-level cache of image sizes keyed by path: a locked in-memory map in front of the persistent
 * ImageCache. Reads check memory, then the store, and keep store hits in memory; writes go to the
 * store and then to memory. Blank or null paths are ignored.
 */
package com.calreren.sdk.box

import com.calreren.sdk.persistent.BaseCache
import com.calreren.sdk.persistent.ImageCache
import com.calreren.sdk.util.DispatcherProvider

class PersistentKeyCache(
    private val urlBuilder: ApiUrlBuilder,
    private val queries: ImageCache,
    threads: DispatcherProvider,
) {
    private val cache = MemoryCache(threads, this)

    class MemoryCache(
        threads: DispatcherProvider,
        private val owner: PersistentKeyCache
    ) : BaseCache<String, JGOImageSize>(threads) {
        // BaseCache's lifecycle lock and entry map.
        private val lock get() = dispatcher
        private val map get() = entries
        // Writes through to the persistent store before caching in memory.
        fun store(key: String, value: JGOImageSize) {
            lock.lock()
            try {
                // The store write comes first, so if it throws the map is left unchanged and
                // finally still releases the lock.
                owner.queries.putImageSize(ImageCache.ImageSize(key, value.width, value.height))
                map[key] = value
            } finally {
                lock.unlock()
            }
        }

        // Falls back to the persistent store and caches what it finds there.
        fun lookup(key: String): JGOImageSize? {
            lock.lock()
            try {
                val cached = map[key]
                if (cached != null) return cached
                val entry = owner.queries.getImageSize(key)
                val size = if (entry != null) JGOImageSize(entry.width, entry.height) else null
                // Misses are not cached, so each later miss for the same key queries the store
                // again.
                if (size != null) {
                    map[key] = size
                }
                return size
            } finally {
                lock.unlock()
            }
        }
    }

    operator fun get(path: String): JGOImageSize? {
        if (path.isBlank()) {
            return null
        }
        return cache.lookup(path)
    }

    operator fun contains(path: String?): Boolean {
        // Checks the encoded URL, so "/a b.png" is looked up as the server base plus "/a%20b.png";
        // put stores its key as given.
        return !path.isNullOrBlank() && this[urlBuilder.encodeUrl(path)] != null
    }

    fun put(width: Int, height: Int, path: String?) {
        if (path.isNullOrBlank()) {
            return
        }

        val size = JGOImageSize(width, height)
        cache.store(path, size)
    }
}
