/*
 * Maps a Long field that arrives as a floating-point number. Decoding reads a double and keeps
 * only its whole part, while encoding writes the long unchanged, so the output format need not
 * match the input.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Reads a double and truncates it to a long; writes longs as they are.
 */
object DoubleAsLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DoubleAsLong", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Long {
        // toLong rounds toward zero, so 3.9 gives 3 and -3.9 gives -3; NaN gives 0.
        return decoder.decodeDouble().toLong()
    }

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeLong(value)
    }
}
