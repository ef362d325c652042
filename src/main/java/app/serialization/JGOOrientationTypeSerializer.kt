/*
 * Maps JGOOrientationType to a string. Decoding matches names without regard to case and falls
 * back to portrait, while encoding writes one lowercase name per value. Each encoded value
 * therefore decodes back to itself.
 */
package app.serialization

import com.calreren.sdk.box.params.JGOOrientationType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object JGOOrientationTypeSerializer : KSerializer<JGOOrientationType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("JGOOrientationType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JGOOrientationType {
        val value = decoder.decodeString()
        // "LANDSCAPE" gives LANDSCAPE and "Switches" gives ANY. Anything else, including
        // "portrait", "" or a misspelling, gives PORTRAIT.
        return when {
            value.equals("landscape", ignoreCase = true) -> JGOOrientationType.LANDSCAPE
            value.equals("switch", ignoreCase = true) || value.equals("switches", ignoreCase = true) -> JGOOrientationType.ANY
            else -> JGOOrientationType.PORTRAIT
        }
    }

    override fun serialize(encoder: Encoder, value: JGOOrientationType) {
        encoder.encodeString(
            when (value) {
                JGOOrientationType.PORTRAIT -> "portrait"
                JGOOrientationType.LANDSCAPE -> "landscape"
                // ANY is always written as "switch", never "switches"; both forms decode to ANY.
                JGOOrientationType.ANY -> "switch"
            }
        )
    }
}
