/*
 * Reads a variable source from a string by upper-casing it and matching it against the enum
 * constant names, falling back to NONE when nothing matches, and writes the constant name back as
 * a string.
 */
package app.serialization

import com.calreren.sdk.monitor.JGOVariableSource
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object VariableSourceSerializer: KSerializer<JGOVariableSource> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "JGOVariableSource",
        kind = PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JGOVariableSource {
        return decoder.decodeString()
            .let {
                try {
                    JGOVariableSource.valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    // Unknown or empty text lands here, because valueOf throws
                    // IllegalArgumentException when no constant has that name.
                    JGOVariableSource.NONE
                }
            }
    }

    override fun serialize(encoder: Encoder, value: JGOVariableSource) = encoder.encodeString(value.name)
}
