/*
 * Writes a JGOValueModel as JSON text by converting only its value field to a JsonElement and
 * encoding that element, ignoring the key. The stored text therefore holds the bare value, not the
 * model's whole serialized form.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.toJsonElement
import kotlinx.serialization.json.JsonElement

internal val ValueModelWriter = { _: String, it: JGOValueModel ->
    val elem = it.value.toJsonElement()
    JGOJsonSerialization
        .json
        .encodeToString(
            JsonElement.serializer(),
            elem
        )
}
