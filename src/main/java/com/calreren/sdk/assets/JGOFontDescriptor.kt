/*
 * Describes a font by family, weight and italic flag, and converts in both directions between that
 * description and hyphenated font file names such as Family-Weight or Family-WeightItalic.
 */
package com.calreren.sdk.assets

import com.calreren.sdk.box.params.JGOFontParams

internal data class JGOFontDescriptor(
    val family: String,
    val weight: JGOFontParams.FontWeight,
    val italic: Boolean,
) {
    fun getFontNames(): List<String> {
        if (family.isBlank()) {
            return emptyList()
        }
        val names = mutableListOf<String>()
        // Builds one candidate per weight alias with its first letter capitalized; if the aliases
        // held "bold", family "Roboto" would give "Roboto-Bold".
        val suffixes = weight.names.map { "$family-${it.replaceFirstChar { c -> c.uppercaseChar() }}" }.toMutableList()
        if (weight == JGOFontParams.FontWeight.NORMAL) {
            // Only NORMAL also tries the bare family name.
            suffixes.add(family)    // Plain family name
        }
        for (suffix in suffixes) {
            // Italic emits both a joined and a hyphenated form, e.g. "Roboto-BoldItalic" and
            // "Roboto-Bold-Italic".
            if (italic) {
                names.add("${suffix}Italic")
                names.add("${suffix}-Italic")
            } else {
                names.add(suffix)
            }
        }
        return names
    }
    companion object {
        private val ITALIC_SUFFIXES = listOf("-Italic", "Italic")
        fun fromFilename(filename: String): JGOFontDescriptor {
            var family = filename
            // Cuts at the first dot, so "Roboto-Bold.v2.ttf" becomes "Roboto-Bold".
            val extIdx = family.indexOf('.')
            if (extIdx != -1) {
                family = family.substring(0, extIdx)
            }
            var italic = false
            // Italic suffixes are matched ignoring case.
            ITALIC_SUFFIXES.forEach {
                if (family.endsWith(it, ignoreCase = true)) {
                    family = family.substring(0, family.length - it.length)
                    italic = true
                }
            }
            var weight = JGOFontParams.FontWeight.NORMAL
            val weightIdx = family.indexOf("-")
            // Splits at the first hyphen, and a hyphen at index 0 is ignored; if the remainder
            // matches no weight alias, the whole name stays the family with NORMAL weight.
            if (weightIdx > 0) {
                val weightStr = family.substring(weightIdx + 1)
                val foundWeight = JGOFontParams.FontWeight.values().firstOrNull { w ->
                    w.names.any { it.equals(weightStr, ignoreCase = true) }
                }
                if (foundWeight != null) {
                    weight = foundWeight
                    family = family.substring(0, weightIdx)
                }
            }
            return JGOFontDescriptor(
                family = family,
                weight = weight,
                italic = italic,
            )
        }
    }
}
