/*
 * Returns a loader that maps a property code to that property's preferences from the separate
 * uuidPrefsProvider.
 */
package com.calreren.sdk.persistent

import property.PropertyCode

internal fun SettingsRepositoryUuidSettings3(repository: SettingsRepository) = { property: PropertyCode ->
    repository.uuidPrefsProvider.getPreferences(property)
}
