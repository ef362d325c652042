package com.calreren.sdk.util

import kotlin.math.max
import kotlin.math.min

class Color2(val hexCode: String) {
    companion object {
        @JvmField
        val TRANSPARENT = Color2("#00000000")
        @JvmField
        val BLACK = Color2("#000000")
        @JvmField
        val WHITE = Color2("#FFFFFF")
        val BLUE = Color2("#0000FF")

        /**
         * Null input gives null. The "transparent" keyword, in any case, is only checked after the
         * hex parse has thrown.
         */
        fun parseOrNull(s: String?): Color2? {
            return try {
                if (s == null) {
                    null
                } else {
                    Color2(s)
                }
            } catch (e: IllegalArgumentException) {
                if (s.equals("transparent", ignoreCase = true)) {
                    TRANSPARENT
                } else {
                    null
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException on any other form. parseOrNull relies on that exception.
     */
    init {
        require(
            hexCode.isNotBlank() &&
                // Must have starting hash
                hexCode[0] == '#' &&
                // Length must be 7 for `#RRGGBB` or 9 for `#RRGGBBAA`
                (hexCode.length == 7 || hexCode.length == 9) &&
                // Must be valid hexadecimal
                hexCode.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        ) { "Hex color code must be in #RRGGBB or #RRGGBBAA format" }
    }
    val red: Int
        get() = hexCode.substring(1, 3).toInt(16)
    val green: Int
        get() = hexCode.substring(3, 5).toInt(16)
    val blue: Int
        get() = hexCode.substring(5, 7).toInt(16)
    val alpha: Int
        get() = if (hexCode.length == 9) {
            // Has alpha
            hexCode.substring(7, 9).toInt(16)
        } else {
            // Does not have alpha
            255
        }

    /**
     * The "Lightness" value in the HSL color model which determines perceived brightness.
     *
     * @return [0..1]
     */
    val luminance: Float
        get() {
            val r = red
            val g = green
            val b = blue

            val max = max(max(r, g), b)
            val min = min(min(r, g), b)

            // HSL lightness is the mean of the brightest and dimmest channels. Example: #FF0000
            // gives (1 + 0) / 2 = 0.5.
            return (max / 255f + min / 255f ) / 2
        }

    fun withOpacity(alpha: Double): Color2 {
        // Clamped to 0..255 and written as two lowercase hex digits. Example: 0.5 gives 127, which
        // is "7f".
        val alphaString = (alpha * 255).toInt().coerceAtLeast(0).coerceAtMost(255).toString(16).padStart(2, '0')
        // Any existing alpha pair is dropped before the new one is appended.
        return Color2(hexCode.substring(0, 7) + alphaString)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Color2) return false

        // The comparison is case-sensitive text, so "#ff0000" and "#FF0000" are not equal.
        if (hexCode != other.hexCode) return false

        return true
    }

    override fun hashCode(): Int = hexCode.hashCode()
    override fun toString(): String = hexCode
}

/** The color as an Android ARGB int (the hex code keeps alpha last, Android keeps it first). */
fun Color2.toAndroidColor(): Int = android.graphics.Color.argb(alpha, red, green, blue)
