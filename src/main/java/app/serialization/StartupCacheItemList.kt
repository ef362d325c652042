package app.serialization

import com.calreren.sdk.network.JGOStartupCacheItem

/**
 * Read-only list type that forwards all List calls to items.
 */
class StartupCacheItemList internal constructor(
    private val items: List<JGOStartupCacheItem>,
) : List<JGOStartupCacheItem> by items
