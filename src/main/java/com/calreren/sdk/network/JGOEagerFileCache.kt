package com.calreren.sdk.network

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.property.JGOPropertyManager

/**
 * Manages the cache for media files that are fetched on startup
 */
class JGOEagerFileCache(
    private val platformCache: EagerFileCacheAccess,
    private val propertyManager: JGOPropertyManager,
    private val logger: JGOLogger,
) {
    // Holds the files available for a given scope, mapped from file name to url
    private val cachedItemsByScope = mutableMapOf<Scope, Map<String, String>>()

    /**
     * The path is the folder name for the scope's files in the platform cache.
     */
    enum class Scope(val path: String) {
        AUDIO("audios"),
        VIDEO("videos"),
        FONTS("fonts"),
        ;
    }

    /**
     * Wait for file to download
     */
    suspend fun fetchFile(name: String, scope: Scope): String? =
        platformCache.readCachedFileSuspend(
            name,
            scope,
            propertyManager.activePropertyCode,
            cachedItemsByScope[scope]?.get(name),
        )

    /**
     * Return cached file if available. Otherwise return original url or null.
     */
    fun getFilePath(name: String, scope: Scope): String? =
        platformCache.readCachedFile(
            name,
            scope,
            propertyManager.activePropertyCode,
            cachedItemsByScope[scope]?.get(name)
        )

    /**
     * Return the url registered for [name] in [scope], otherwise null
     */
    fun getCachedPath(name: String, scope: Scope): String? = cachedItemsByScope[scope]?.get(name)

    /**
     * Set items the static startup resources responsible for.
     *
     * Each item maps a file name to its url.
     */
    fun setItems(scope: Scope, items: List<JGOStartupCacheItem>) {
        logger.debug(TAG) {
            "Caching ${scope.path}: ${items.joinToString { it.name }}"
        }
        // Replaces the whole scope's map, not just merges into it. If a name appears twice, the
        // last url wins.
        cachedItemsByScope[scope] = items.associate { it.name to it.url }
        // Files are keyed by the active property code, so switching property reads a separate set
        // of files.
        platformCache.putFiles(items, scope, propertyManager.activePropertyCode)
    }

    companion object {
        private const val TAG = "JGOEagerFileCache"
    }
}
