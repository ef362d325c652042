/*
 * Extension factories on MmkvPersistentStore that each create a named store, pairing a writer with
 * a reader for one value encoding: longs, kotlinx-serializable objects or value models.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.android.MmkvPersistentStore
import kotlinx.serialization.KSerializer

internal fun MmkvPersistentStore.getLongDatabase(name: String) =
    createStore<Long>(
        name,
        LongValueWriter,
        LongValueReader
    )

/**
 * The same serializer builds both writer and reader, so values must be read back with the
 * serializer used to write them.
 */
internal fun <T : Any> MmkvPersistentStore.getSerializableDatabase(name: String, serializer: KSerializer<T>) =
    createStore(
        name,
        SerializableValueWriter(serializer),
        SerializableValueReader(serializer)
    )

internal fun MmkvPersistentStore.getValueModelDatabase(name: String) =
    createStore(
        name,
        ValueModelWriter,
        ValueModelReader
    )
