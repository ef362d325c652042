/*
 * Lets kotlinx.serialization read and write a JGOContentId as a bare string, so it appears in
 * encoded data as its id text rather than as a nested object.
 */
package com.calreren.sdk.box

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ContentIdSerializer : KSerializer<JGOContentId> {
    override val descriptor = PrimitiveSerialDescriptor("JGOContentId", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder) = JGOContentId(decoder.decodeString())
    override fun serialize(encoder: Encoder, value: JGOContentId) =
        encoder.encodeString(value.id)
}
