package app.serialization

import com.calreren.sdk.network.StartupCacheItem

/**
 * Only List's read operations are exposed, and only this module can construct it.
 */
class ReadOnlyQuestList internal constructor(
    private val items: List<StartupCacheItem>,
) : List<StartupCacheItem> by items
