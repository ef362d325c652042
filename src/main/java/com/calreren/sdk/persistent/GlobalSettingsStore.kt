/*
 * Keeps app-wide settings, the supported locale list and the active property code, as value models
 * in one persistent database named global_settings.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.network.models.JGOValueModel
import property.PropertyCode

internal class GlobalSettingsStore(persistentStore: MmkvPersistentStore) : BeaconRegionStore {
    private val store = persistentStore.getValueModelDatabase("global_settings")

    // The supported locales
    override fun getSupportedLocales(): List<String> =
        (store.read("supportedLocales")?.value as? List<*>)?.map { it.toString() } ?: listOf(DEFAULT_LOCALE_SUPPORT)

    override fun setSupportedLocales(ids: List<String>) {
            // Stores the list inside a value model, and the getter reads any stored list back,
            // turning each element into a string.
            store.put(JGOValueModel(ids), "supportedLocales")
        }

    // The active property code
    override fun getActivePropertyCode(): PropertyCode? =
        store.read("activePropertyCode")?.value?.toString()?.let { PropertyCode(it) }

    override fun setActivePropertyCode(account: PropertyCode?) {
            // A null code is written as a model whose value is null, and the getter's safe calls
            // turn such a value back into null.
            store.put(JGOValueModel(account?.rawValue), "activePropertyCode")
        }

    companion object {
        /**
         * Fallback used when no locale list is stored or the stored value is not a list.
         */
        private const val DEFAULT_LOCALE_SUPPORT = "en-US"
    }
}
