/*
 * Declares per-account storage for variables keyed by VariableKey: value, expiry, timestamp and
 * spec are each set by a separate call, and getVariables returns them all as a map of
 * JGOPersistedVariable.
 */
package com.calreren.sdk.persistent;

import com.calreren.sdk.box.VariableKey;
import com.calreren.sdk.network.models.JGOValueModel;
import property.PropertyCode;

import java.util.Map;

public interface PersistedVariableStore {
    void putVariableValue(PropertyCode account, VariableKey name, JGOValueModel value);

    void setVariableExpiry(PropertyCode account, VariableKey name, long expiry);

    void setVariableTimestamp(PropertyCode account, VariableKey name, long timestamp);

    void putVariableSpec(PropertyCode account, VariableKey name, JGOPersistedVariableSpec spec);

    Map<VariableKey,JGOPersistedVariable> getVariables(PropertyCode account);
}
