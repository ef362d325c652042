/*
 * Decodes stored JSON text into a JGOValueModel with its generated serializer and ignores the key;
 * malformed text throws.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOJsonSerialization

internal val ValueModelReader = { _: String, it: String ->
    JGOJsonSerialization.json.decodeFromString(JGOValueModel.serializer(), it)
}
