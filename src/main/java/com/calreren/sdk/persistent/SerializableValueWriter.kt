/*
 * Builds a writer that ignores the key and encodes a T to JSON text, using the given serializer
 * and the same shared Json instance that SerializableValueReader uses.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.parsers.JGOJsonSerialization
import kotlinx.serialization.KSerializer

internal fun <T: Any> SerializableValueWriter(serializer: KSerializer<T>) =
    { _: String, it: T -> JGOJsonSerialization.json.encodeToString(serializer, it) }
