/*
 * The companion serializer decodes a JsonElement and converts it with toPlainValue; encoding
 * converts the held value back with toJsonElement and writes it as a JsonElement.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import com.calreren.sdk.util.toJsonElement
import com.calreren.sdk.util.toPlainValue

/**
 * Wraps a single JSON value, converted to a plain Kotlin value.
 */
@Serializable(with = JGOValueModel.JGOValueModelSerializer::class)
data class JGOValueModel(val value: Any?) {
    companion object JGOValueModelSerializer : KSerializer<JGOValueModel> {
        override fun deserialize(decoder: Decoder): JGOValueModel {
            // Only a JSON decoder is supported: with any other format, this cast throws
            // ClassCastException.
            val jsonInput = decoder as JsonDecoder
            val p = jsonInput.decodeJsonElement()
            return JGOValueModel(p.toPlainValue())
        }

        /**
         * Reusing JsonElement's descriptor makes the schema describe arbitrary JSON instead of a
         * fixed structure.
         */
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun serialize(encoder: Encoder, value: JGOValueModel) =
            encoder.encodeSerializableValue(JsonElement.serializer(), value.value.toJsonElement())
    }
}
