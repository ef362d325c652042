package app.serialization

import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.toPlainMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

object StartupGlobalsSerializer: KSerializer<ReadOnlyMap> {
    private val json = JGOJsonSerialization.json
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "JGOStartupGlobals",
        kind = PrimitiveKind.STRING
    )

    /**
     * A blank or whitespace-only string yields an empty map rather than a parse failure.
     */
    override fun deserialize(decoder: Decoder): ReadOnlyMap {
        return decoder.decodeString()
            .takeIf { it.isNotBlank() }
            ?.let {
                // The field holds JSON text, so it is parsed a second time, and anything but a
                // JSON object throws. Values become plain values, as the value model holds them.
                val jsonObject = json.decodeFromString(JsonObject.serializer(), it)
                val map = jsonObject.toPlainMap()
                ReadOnlyMap(map)
            } ?: ReadOnlyMap(mapOf())
    }

    override fun serialize(encoder: Encoder, value: ReadOnlyMap) {
        TODO()
    }
}
