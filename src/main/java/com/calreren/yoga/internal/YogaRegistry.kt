package com.calreren.yoga.internal

/** One registration per layout node created. */
class YogaRegistryEntry

/**
 * Counts the layout nodes created through createLayoutNode.
 */
object YogaRegistry {
    val nodeCount = CacheCounter()

    fun register(entry: YogaRegistryEntry) {
        nodeCount.count++
    }
}
