package com.calreren.sdk.persistent

import property.PropertyCode

/**
 * The uuid settings come from their own provider, kept apart from the main settings database, and
 * nothing is copied into the repository here.
 */
private fun SettingsRepositoryUuidSettings3(repository: JGOSettingsRepository) = { property: PropertyCode ->
    repository.uuidPrefsProvider.getDatabase(property)
}
