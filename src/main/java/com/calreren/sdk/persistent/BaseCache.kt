/*
 * Holds shared cache state: an insertion-ordered entry map and the lifecycle dispatcher taken from
 * the provider.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.util.DispatcherProvider

abstract class BaseCache<KeyT : Any, EntryT : Any>(
    threads: DispatcherProvider
) {
    internal val entries: MutableMap<KeyT, EntryT> = LinkedHashMap()
    internal val dispatcher = threads.lifecycle
}
