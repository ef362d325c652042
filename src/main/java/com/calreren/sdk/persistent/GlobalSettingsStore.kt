package com.calreren.sdk.persistent

import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.network.models.JGOValueModel
import property.PropertyCode

internal class GlobalSettingsStore(persistentStore: MmkvPersistentStore) : BeaconRegionStore {
    private val store = persistentStore.getValueModelDatabase("global_settings")

    override var regionIds: List<String>
        get() = store.v("supportedLocales") as? List<String> ?: listOf(DEFAULT_LOCALE_SUPPORT)
        set(value) {
            store.B(JGOValueModel(value), "supportedLocales")
        }

    override var account: PropertyCode?
        get() = (store.v("activePropertyCode") as JGOValueModel?)?.value?.toString()?.let { PropertyCode(it) }
        set(value) {
            store.B(JGOValueModel(value?.value), "activePropertyCode")
        }

    companion object {
        private const val DEFAULT_LOCALE_SUPPORT = "en-US"
    }
}
