/*
 * Decodes a string field whose content is itself a JSON object. It parses that text with the
 * shared JGOJsonSerialization settings and turns each key and value into a JGOStartupCacheItem, in
 * the object's own order.
 */
package app.serialization

import com.calreren.sdk.network.JGOStartupCacheItem
import com.calreren.sdk.parsers.JGOJsonSerialization
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Deserializes the startup-cached-json; blank or malformed input gives an empty list
 */
object JGOStartupCacheSerializer : KSerializer<StartupCacheItemList> {
    private val json = JGOJsonSerialization.json

    override val descriptor = PrimitiveSerialDescriptor("JGOStartupCache", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): StartupCacheItemList {
        val str = decoder.decodeString().takeIf { !it.isBlank() }
            ?: return StartupCacheItemList(emptyList())

        val jsonObject = try {
            // Text that is not a JSON object, such as "[1]" or "{", throws SerializationException
            // here.
            json.decodeFromString(JsonObject.serializer(), str)
        } catch (e: SerializationException) {
            return StartupCacheItemList(emptyList())
        }

        return try {
            StartupCacheItemList(
                jsonObject.map { JGOStartupCacheItem(it.key, it.value.jsonPrimitive.content) }
            )
        } catch (e: IllegalArgumentException) {
            StartupCacheItemList(emptyList())
        }
    }

    override fun serialize(encoder: Encoder, value: StartupCacheItemList) {
        TODO()
    }
}
