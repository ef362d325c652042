package com.calreren.sdk.persistent

/**
 * The active property code is read on each call, not captured once.
 */
private fun SettingsRepositoryUuidSettings2(repository: JGOSettingsRepository) = { repository.propertyManager.activePropertyCode }
