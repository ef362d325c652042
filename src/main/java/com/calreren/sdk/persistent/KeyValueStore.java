/*
 * Declares a per-account store of ValueT values under string keys, with single reads, bulk writes
 * and clearing.
 */
package com.calreren.sdk.persistent;

import property.PropertyCode;

import java.util.Map;

public interface KeyValueStore<ValueT> {
    void putString(PropertyCode account, String key);

    ValueT getValue(PropertyCode account, String key);

    void putAll(PropertyCode account, Map<String, ? extends ValueT> keyValues);

    void clear();
}
