/*
 * Reads a variable scope from a string by upper-casing it and matching it against the enum
 * constant names, falling back to SCENE when nothing matches, and writes the constant name back as
 * a string.
 */
package app.serialization

import com.calreren.sdk.monitor.JGOVariableScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object VariableScopeSerializer : KSerializer<JGOVariableScope> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "JGOVariableScope",
        kind = PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JGOVariableScope {
        return decoder.decodeString()
            .let {
                try {
                    JGOVariableScope.valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    // Unknown or empty text lands here, because valueOf throws
                    // IllegalArgumentException when no constant has that name.
                    JGOVariableScope.SCENE
                }
            }
    }

    override fun serialize(encoder: Encoder, value: JGOVariableScope) = encoder.encodeString(value.name)
}
