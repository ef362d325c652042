/*
 * Scopes every key of a wrapped key-value database to a property code by prefixing it, so several
 * properties share one database without their keys clashing.
 */
package com.calreren.sdk.persistent

import property.PropertyCode

open class ScopedValueStore<ValueT: Any>(
    val wrapped: KeyValueDatabase
): KeyValueStore<ValueT> {
    /**
     * Example: a raw value of abc and the key name give abc:name; subclasses may override this
     * scheme, and every scoped call uses it.
     */
    open fun prefixedKey(propertyCode: PropertyCode, key: String): String = "${propertyCode.rawValue}:$key"

    fun put(propertyCode: PropertyCode, key: String, value: ValueT) {
        wrapped.put(value, prefixedKey(propertyCode, key))
    }

    // Removes the value stored under the scoped key.
    final override fun putString(propertyCode: PropertyCode, key: String) {
        wrapped.remove(prefixedKey(propertyCode, key))
    }

    final override fun getValue(propertyCode: PropertyCode, key: String): ValueT? {
        return wrapped.read(prefixedKey(propertyCode, key)) as ValueT?
    }

    final override fun putAll(propertyCode: PropertyCode, map: Map<String, out ValueT>) {
        wrapped.putAll(map.mapKeys { prefixedKey(propertyCode, it.key) })
    }

    /**
     * Clears the whole wrapped database for every property code, not just one scope.
     */
    override fun clear() {
        wrapped.clear()
    }
}
