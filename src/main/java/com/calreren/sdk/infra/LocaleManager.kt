/*
 * Stores the SDK's chosen locale in the "locale" variable, re-parses it on each read, and mirrors
 * its language and region into the "language_code" and "country_code" variables. setLocales saves
 * a new supported list to the settings store. It switches to a best match when the current choice
 * drops out of the list or the match is newly added.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.persistent.BeaconRegionStore
import com.calreren.sdk.util.ValueConversions

class LocaleManager(
    private val variables: JGOVariableRepository,
    private val localization: PhoneNumberFormatter,
    private val settings: BeaconRegionStore
) : CornersProvider {

    private var locales: List<String> =
        settings.getSupportedLocales()

    override fun getLocale(): JGOLocale = resolveLocale()

    /**
     * An unset variable, a null conversion or text that JGOLocale.parse rejects all end at
     * DEFAULT_LOCALE.
     */
    fun resolveLocale(): JGOLocale =
        ValueConversions.toJsonString(variables.getVariable("locale")?.evaluateDefault())
            ?.let { locale ->
                val parsed: JGOLocale? = JGOLocale.parse(locale)
                when {
                    parsed == null -> DEFAULT_LOCALE
                    // a locale without a region takes the default region
                    parsed.region.isBlank() ->
                        JGOLocale(parsed.language, DEFAULT_LOCALE.region, parsed.variant)
                    else -> parsed
                }
            } ?: DEFAULT_LOCALE

    fun updateLocale(localeName: String?) {
        variables.getVariable("locale")?.setValue(
            value = localeName,
            updateTimestamp = true,
            notify = true
        )

        // Resolved after the write, so the codes carry the default region when the name gave none,
        // or DEFAULT_LOCALE's fields when the name is null or unparsable.
        val locale = resolveLocale()
        variables.getVariable("language_code")?.setValue(
            value = locale.language,
            updateTimestamp = true,
            notify = true
        )
        variables.getVariable("country_code")?.setValue(
            value = locale.region,
            updateTimestamp = true,
            notify = true
        )
    }

    @Synchronized
    fun setLocales(locales: List<String>?) {
        val localeOverride = if (locales.isNullOrEmpty()) listOf(DEFAULT_LOCALE.languageTag()) else locales
        this.locales = localeOverride

        val oldLocaleOverride =
            variables.getVariable("locale")?.evaluateDefault() as? String
        // Read after the assignment above, so this already holds the new list.
        val oldLocales = this.locales
        // Must be read before setSupportedLocales below overwrites it; read afterwards, every entry would
        // overlap.
        val deviceLocales = settings.getSupportedLocales()
        val overlap = deviceLocales.intersect(oldLocales)
        // locales of the new list that were not stored in the settings yet
        val onlyLocales = if (overlap.isEmpty()) {
            oldLocales.toList()
        } else {
            oldLocales.filterNot { it in overlap }
        }

        settings.setSupportedLocales(this.locales)

        val supportedLocales = localization.getSupportedRegions()
        val fallback =
            JGOLocale.findBestMatch(supportedLocales, this.locales)
        // A null or non-string previous value is never in the list, so it counts as removed.
        // Example: stored [en-US], new [en-US, de-DE], current en-US: the locale changes only if
        // the best match is de-DE.
        val overrideRemoved = oldLocaleOverride !in this.locales
        val fallbackIsNew = onlyLocales.contains(fallback)
        if (overrideRemoved || fallbackIsNew) {
            updateLocale(fallback)
        }
    }

    companion object {
        val DEFAULT_LOCALE = JGOLocale.DEFAULT
    }
}
