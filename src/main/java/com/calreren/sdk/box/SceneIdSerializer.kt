/*
 * Encodes a JGOSceneId as a plain string and decodes it back by wrapping the decoded string, so a
 * scene id travels as its value text rather than as an object.
 */
package com.calreren.sdk.box

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object SceneIdSerializer : KSerializer<JGOSceneId> {
    override val descriptor = PrimitiveSerialDescriptor("JGOSceneId", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder) = JGOSceneId(decoder.decodeString())
    override fun serialize(encoder: Encoder, value: JGOSceneId) = encoder.encodeString(value.value)
}
