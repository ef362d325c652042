package com.calreren.sdk.persistent

import androidx.compose.ui.modifier.e_2
import property.PropertyCode

open class ScopedValueStore<ValueT: Any>(
    private val wrapped: e_2
): ValueDatabase<ValueT> {
    /**
     * Namespaces keys per property, e.g. code value "P1" and key "theme" give "P1:theme".
     */
    open fun prefixedKey(propertyCode: PropertyCode, key: String): String = "${propertyCode.value}:$key"

    fun put(propertyCode: PropertyCode, key: String, value: ValueT) {
        wrapped.B(value, prefixedKey(propertyCode, key))
    }

    // Removes the value stored under the scoped key.
    final override fun putString(propertyCode: PropertyCode, key: String) {
        wrapped.a0(prefixedKey(propertyCode, key))
    }

    final override fun getValue(propertyCode: PropertyCode, key: String): ValueT? {
        return wrapped.v(prefixedKey(propertyCode, key)) as ValueT?
    }

    final override fun putAll(propertyCode: PropertyCode, map: Map<String, ValueT>) {
        // Every map key is prefixed before the bulk write, so keys are scoped the same way as in
        // put.
        wrapped.C(map.mapKeys { prefixedKey(propertyCode, it.key) })
    }

    /**
     * Takes no property code, so it is not limited to one property's keys.
     */
    override fun clear() {
        wrapped.l()
    }
}
