/*
 * Persists variables per property in four parallel key-value stores: spec, current value,
 * last-requested time and last-updated time. Each store is scoped by property code and keyed by
 * VariableKey.key. Every put and set method first calls the overridable checkProperty hook, then
 * writes one store. getVariables rebuilds full JGOPersistedVariable records by scanning the spec
 * store for the property's keys. A variable exists only if its spec is stored, so values or
 * timestamps written without a spec are never returned.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.persistent.JGOPersistedVariable
import com.calreren.sdk.persistent.JGOPersistedVariableSpec
import com.calreren.sdk.persistent.PersistedVariableStore
import com.calreren.sdk.persistent.getLongDatabase
import com.calreren.sdk.persistent.getSerializableDatabase
import com.calreren.sdk.persistent.getValueModelDatabase
import com.calreren.sdk.persistent.ScopedValueStore
import property.PropertyCode

open class JGOPersistedVariableStore(
    keyValueStorage: MmkvPersistentStore,
) : PersistedVariableStore {

    private val variables =
        ScopedValueStore<JGOPersistedVariableSpec>(keyValueStorage.getSerializableDatabase(
            name = "variables",
            serializer = JGOPersistedVariableSpec.serializer()
        ))

    private val values =
        ScopedValueStore<JGOValueModel>(keyValueStorage.getValueModelDatabase("variable_value"))

    private val lastUpdated =
        ScopedValueStore<Long>(keyValueStorage.getLongDatabase("variable_last_updated"))

    private val lastRequested =
        ScopedValueStore<Long>(keyValueStorage.getLongDatabase("variable_last_requested"))

    /**
     * Open hook that runs before every single-store write and before getVariables; the base
     * version does nothing.
     */
    open fun checkProperty(propertyCode: PropertyCode) {
        // Subclasses may validate the property code here
    }

    /**
     * Writes a variable read from the legacy file store into all four stores at once.
     */
    fun migrateVariable(propertyCode: PropertyCode, key: VariableKey, variable: JGOPersistedVariable) {
        // Unlike the other write methods, this one does not call checkProperty.
        variables.put(propertyCode, key.key, variable.spec)
        values.put(propertyCode, key.key, variable.lastValue)
        lastRequested.put(propertyCode, key.key, variable.lastRequestedTime)
        lastUpdated.put(propertyCode, key.key, variable.lastUpdatedTime)
    }

    override fun putVariableSpec(propertyCode: PropertyCode, name: VariableKey, value: JGOPersistedVariableSpec) {
        checkProperty(propertyCode)
        variables.put(propertyCode, name.key, value)
    }

    override fun putVariableValue(property: PropertyCode, key: VariableKey, value: JGOValueModel) {
        checkProperty(property)
        values.put(property, key.key, value)
    }

    override fun setVariableTimestamp(
        property: PropertyCode,
        key: VariableKey,
        lastRequested: Long
    ) {
        checkProperty(property)
        this.lastRequested.put(property, key.key, lastRequested)
    }

    override fun setVariableExpiry(property: PropertyCode, key: VariableKey, expiry: Long) {
        checkProperty(property)
        // The expiry argument goes into the last-updated store, so getVariables returns it as the
        // fourth JGOPersistedVariable argument.
        lastUpdated.put(property, key.key, expiry)
    }

    override fun getVariables(propertyCode: PropertyCode): Map<VariableKey, JGOPersistedVariable> {
        checkProperty(propertyCode)
        // Prefixing an empty key gives just this property's scope prefix. It is used both to
        // select this property's raw keys and to strip them back to variable keys.
        val prefix = variables.prefixedKey(propertyCode, "")
        return variables.wrapped.keys()
            .filter { it.startsWith(prefix) }
            .map { it.removePrefix(prefix) }
            .mapNotNull { key ->
                val spec = variables.getValue(propertyCode, key) ?: return@mapNotNull null

                // A missing value defaults to JGOValueModel(null), and missing timestamps default
                // to 0.
                VariableKey(key) to JGOPersistedVariable(
                    spec,
                    values.getValue(propertyCode, key) ?: JGOValueModel(null),
                    lastRequested.getValue(propertyCode, key) ?: 0,
                    lastUpdated.getValue(propertyCode, key) ?: 0
                )
            }.toMap()
    }
}
