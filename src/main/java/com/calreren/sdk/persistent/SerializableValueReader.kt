/*
 * Builds a reader that ignores the key and decodes stored JSON text into T, using the given
 * serializer and the shared JGOJsonSerialization.json instance; malformed text throws.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.parsers.JGOJsonSerialization
import kotlinx.serialization.KSerializer

internal fun <T: Any> SerializableValueReader(serializer: KSerializer<T>) =
    { _: String, it: String ->
        JGOJsonSerialization.json.decodeFromString(serializer, it)
    }
