/*
 * Models a locale as a language with an optional region and variant, and parses strings split on
 * "-" or "_" into it. It also picks the supported tag that best fits an ordered list of preferred
 * locales. findBestMatch parses every supported tag with parse, then compares each preferred
 * locale in three passes: whole locale, then language with no region, then language alone.
 */
package com.calreren.sdk.infra

internal fun toLanguageTags(locales: List<JGOLocale>): String =
    locales.joinToString(separator = ",") { it.languageTag() }

data class JGOLocale(
    val language: String,
    val region: String = "", // e.g. "AU". May be blank
    val variant: String = "", // e.g. "scotland". May be blank
) {
    /**
     * The variant never appears in the tag, so ("en", "AU", "scotland") gives "en-AU".
     */
    fun languageTag(): String = if (region.isNotBlank()) "$language-$region" else language

    companion object LocaleParser {
        val ENGLISH_US = JGOLocale("en", "US")

        /** The locale used when none is set or the set one does not parse. */
        val DEFAULT = ENGLISH_US

        /**
         * "-" wins over "_", so "en-US_x" gives ("en", "US_x"). Trailing empty pieces are dropped,
         * so "en-" gives ("en"), while "-US" gives null. Pieces after the third are ignored.
         */
        fun parse(str: String): JGOLocale? = if (str.contains("-")) {
            val parts = str.split("-").dropLastWhile { it.isEmpty() }
            if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                if (parts.size > 2) JGOLocale(parts[0], parts[1], parts[2])
                else if (parts.size > 1) JGOLocale(parts[0], parts[1])
                else if (parts.size == 1) JGOLocale(parts[0])
                else null
            } else {
                null
            }
        } else if (str.contains("_")) {
            val parts = str.split("_").dropLastWhile { it.isEmpty() }
            if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                if (parts.size > 2) JGOLocale(parts[0], parts[1], parts[2])
                else if (parts.size > 1) JGOLocale(parts[0], parts[1])
                else if (parts.size == 1) JGOLocale(parts[0])
                else null
            } else {
                null
            }
        } else {
            if (str.isNotBlank()) JGOLocale(str)
            else null
        }

        fun findBestMatch(
            preferredLocales: List<JGOLocale>,
            supportedTags: List<String>,
        ): String? {
            // parse(it)!! throws on any supported tag that parses to null, such as "" or "-US".
            val parsedSupportedList = supportedTags.map { parse(it)!! to it }
            // Each preferred locale runs all three passes before the next one is tried. The exact
            // pass compares variant too.
            preferredLocales.forEach { preferred ->
                val exactMatch = parsedSupportedList.firstOrNull { (parsed, _) ->
                    parsed == preferred
                }
                if (exactMatch != null) {
                    return exactMatch.second
                }

                // For preferred "en-AU" and supported ["en-US", "en"], this returns "en", not
                // "en-US".
                val languageOnlyMatch = parsedSupportedList.firstOrNull { (parsed, _) ->
                    parsed.region.isBlank() && parsed.language == preferred.language
                }
                if (languageOnlyMatch != null) {
                    return languageOnlyMatch.second
                }

                val languageCountryMatch = parsedSupportedList.firstOrNull { (parsed, _) ->
                    parsed.language == preferred.language
                }
                if (languageCountryMatch != null) {
                    return languageCountryMatch.second
                }
            }

            // Just return whatever we have basically
            return supportedTags.lastOrNull()
        }
    }
}
