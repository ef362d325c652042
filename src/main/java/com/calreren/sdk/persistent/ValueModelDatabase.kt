package com.calreren.sdk.persistent

import com.calreren.sdk.android.MmkvPersistentStore
import kotlinx.serialization.KSerializer

/**
 * Each helper opens a named store, pairing the loader and saver for one value type.
 */
internal fun MmkvPersistentStore.getLongDatabase(name: String) =
    value(
        name,
        longLoader,
        longSaver
    )

/**
 * The loader and saver share one serializer, so stored values read back with the same format.
 */
internal fun MmkvPersistentStore.getSerializableDatabase(name: String, serializer: KSerializer<*>) =
    value(
        name,
        serializableLoader(serializer),
        serializableSaver(serializer)
    )

internal fun MmkvPersistentStore.getValueModelDatabase(name: String) =
    value(
        name,
        valueModelLoader,
        valueModelSaver
    )
