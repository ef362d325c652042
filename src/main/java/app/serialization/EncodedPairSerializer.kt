/*
 * Decodes a JSON value that is either an object or a string holding an object's JSON text, and
 * returns a JsonPair of the typed value and that text. deserialize first reads a generic
 * JsonElement and reduces both shapes to the same pair of text and object. It then decodes the
 * typed value from the object with the given deserializer. Serializing always throws.
 */
package app.serialization

import com.calreren.sdk.parsers.JGOJsonSerialization
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads a JSON object given either directly or as a string holding the encoded object,
 * and pairs the decoded value with the object's encoded text.
 */
abstract class EncodedPairSerializer<T : Any>(
	val deserializer: KSerializer<T>
) : KSerializer<JsonPair<T>> {

	/**
	 * Declared as a string primitive whose name comes from the inner serial name; for an inner
	 * name Foo it is "Pair<String, Foo>".
	 */
	override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
		"Pair<String, ${deserializer.descriptor.serialName}>",
		PrimitiveKind.STRING,
	)

	override fun deserialize(decoder: Decoder): JsonPair<T> {
		// Reading a generic element first lets one serializer accept both shapes before choosing
		// how to expand it.
		val element = decoder.decodeSerializableValue(JsonElement.serializer())
		// An object's text is re-encoded from the parsed element, so it can differ in spacing or
		// escaping from the input. A string's content is kept as given and parsed as an object,
		// which throws if it is not an object's JSON text.
		val (original, expanded) = when (element) {
			is JsonObject -> Pair(
				JGOJsonSerialization.json.encodeToString(JsonObject.serializer(), element),
				element,
			)
			is JsonPrimitive -> Pair(
				element.content,
				JGOJsonSerialization.json.decodeFromString(JsonObject.serializer(), element.content),
			)
			else -> throw SerializationException(
				"Expected (optionally encoded) JSON object, but got $element"
			)
		}
		// The typed value is always decoded from the expanded object, never from the text.
		val v = JGOJsonSerialization.json.decodeFromJsonElement(deserializer, expanded)
		return JsonPair(v, original)
	}

	override fun serialize(encoder: Encoder, value: JsonPair<T>) {
		throw SerializationException("Serialization not supported")
	}
}
