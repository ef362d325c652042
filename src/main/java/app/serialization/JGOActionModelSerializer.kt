/*
 * Converts a JGOActionModel to and from a JSON array. Decoding reads any JSON element, turns it
 * into plain values and builds a model only when the result is a list. Encoding writes the model's
 * tokens back as an array, or null when there is no model.
 */
package app.serialization

import com.calreren.sdk.network.models.JGOActionModel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import com.calreren.sdk.util.toJsonArray
import com.calreren.sdk.util.toPlainValue

object JGOActionModelSerializer : KSerializer<JGOActionModel?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("JGOActionModel", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JGOActionModel? {
        // Any result that is not a List, such as an object or a single string, gives null instead
        // of an error.
        val dynamic = decoder.decodeSerializableValue(JsonElement.serializer()).toPlainValue() as? List<*>
            ?: return null

        return JGOActionModel(dynamic)
    }

    override fun serialize(encoder: Encoder, value: JGOActionModel?) {
        if (value == null) {
            encoder.encodeNull()
        } else {
            encoder.encodeSerializableValue(JsonArray.serializer(), value.tokens.toJsonArray())
        }
    }
}
