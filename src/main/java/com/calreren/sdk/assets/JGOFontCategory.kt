/*
 * Classifies a font family name into a broad category by exact, case-insensitive lookup in fixed
 * sets of known family names.
 */
package com.calreren.sdk.assets

public enum class JGOFontCategory(public val knownFontFamilies: Set<String>) {
    SANS(
        knownFontFamilies = setOf(
            "sans", "sans-serif",
            // Android fonts
            "roboto",
            // iOS
            "san francisco",
            // Known web fonts
            "arial", "open sans", "helvetica",
        ),
    ),

    SERIF(
        knownFontFamilies = setOf(
            // CSS generics
            "serif",
            // Android fonts:
            "times",
            // iOS fonts:
            "times new roman", "palatino",
            // Known web fonts:
            "georgia", "garamond", "baskerville", "goudy", "fantasy",
        ),
    ),

    MONOSPACE(
        knownFontFamilies = setOf(
            "monospace",  // general
            "sans-serif-monospace",  // Android-specific
            "monaco",  // apple-specific
        ),
    ),

    SERIF_MONOSPACE(
        knownFontFamilies = setOf("serif-monospace", "courier", "courier new"),
    ),

    UNKNOWN(
        knownFontFamilies = setOf(),
    ),
    ;

    public companion object {
        public fun fromFamily(family: String): JGOFontCategory {
            // Only the input is lowercased, so set entries must already be lowercase to match, and
            // nothing is trimmed or matched partially: "Open Sans" maps to SANS, but " arial" with
            // a leading space does not.
            val normalized = family.lowercase()
            // Categories are checked in declaration order, and the first one whose set contains
            // the name wins.
            for (category in values()) {
                if (normalized in category.knownFontFamilies) {
                    return category
                }
            }
            // Any name found in no set falls through to UNKNOWN, whose own set is empty.
            return UNKNOWN
        }
    }
}
