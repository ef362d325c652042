/*
 * Reads a theme from a string, matching "light" or "dark" in any letter case, and turns any other
 * string into null rather than failing. Writing emits value.name for a theme, and a JSON null for
 * none.
 */
package app.serialization

import com.calreren.sdk.ui.SystemBarTheme
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SystemBarThemeSerializer : KSerializer<SystemBarTheme?> {
	override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("SystemBarTheme", PrimitiveKind.STRING)

	override fun deserialize(decoder: Decoder): SystemBarTheme? {
		val value = decoder.decodeString()
		return when {
			value.equals("light", ignoreCase = true) -> SystemBarTheme.LIGHT
			value.equals("dark", ignoreCase = true) -> SystemBarTheme.DARK
			else -> null
		}
	}

	override fun serialize(encoder: Encoder, value: SystemBarTheme?) {
		if (value != null) {
			// Reading back value.name matches only if it is "light" or "dark" in some case.
			encoder.encodeString(value.name)
		} else {
			encoder.encodeNull()
		}
	}
}
