/*
 * Stores a JGOBoxType as a string. Encoding writes its jsonValue and decoding passes the string to
 * JGOBoxType.fromJsonValue, so a value round-trips only as far as that lookup matches jsonValue.
 */
package app.serialization

import com.calreren.sdk.box.params.JGOBoxType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object JGOBoxTypeSerializer : KSerializer<JGOBoxType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("JGOBoxType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JGOBoxType {
        val jsonValue = decoder.decodeString()
        // Strings that match no box type are handled by fromJsonValue, not here.
        return JGOBoxType.fromJsonValue(jsonValue)
    }

    override fun serialize(encoder: Encoder, value: JGOBoxType) {
        encoder.encodeString(value.jsonValue)
    }
}
