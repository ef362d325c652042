/*
 * Turns one JSON string field into a read-only list of variable names paired with value types. The
 * text is split on commas into entries, and each entry is split on colons into a name and an
 * optional type name. An entry with no type part gets the object type, and blank input gives an
 * empty list.
 */
package app.serialization

import com.calreren.sdk.monitor.JGOVariableValueType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object StartupVariablesSerializer : KSerializer<ReadOnlyPairList> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "JGOStartupVariables",
        kind = PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): ReadOnlyPairList {
        // Trailing empty entries from a final comma are dropped, so "a,b," yields two pairs.
        return decoder.decodeString()
            .takeIf { it.isNotBlank() }
            ?.let { names ->
                names.split(",")
                    .dropLastWhile { it.isEmpty() }.map {
                        // name:type
                        val components = it.split(":").dropLastWhile { it.isEmpty() }
                        val name = components[0].trim()
                        // In "x:a:b" the third part is ignored, and only the second part picks the
                        // type.
                        val type = if (components.size > 1) {
                            JGOVariableValueType.Name.fromJsonName(components[1]).getType()
                        } else {
                            JGOVariableValueType.ObjectType
                        }
                        Pair(name, type)
                    }
            }
            .let { ReadOnlyPairList(it ?: emptyList()) }
    }

    override fun serialize(encoder: Encoder, value: ReadOnlyPairList) {
        TODO()
    }
}
