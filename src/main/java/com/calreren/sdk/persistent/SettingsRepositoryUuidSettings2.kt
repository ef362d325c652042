/*
 * Returns a lambda that reads the active property code each time it is called, not once when it is
 * built.
 */
package com.calreren.sdk.persistent

internal fun SettingsRepositoryUuidSettings2(repository: SettingsRepository) = { repository.propertyManager.activePropertyCode }
