/*
 * Declares per-account storage for fences keyed by string, and separately for a free-form
 * fence-data map, with save and load in matching pairs.
 */
package com.calreren.sdk.persistent;

import com.calreren.sdk.location.fences.JGOFence;
import property.PropertyCode;

import java.util.HashMap;
import java.util.Map;

public interface FenceStore {
    void saveFences(PropertyCode account, Map<String, ? extends JGOFence> fences);
    Map<String, JGOFence> loadFences(PropertyCode account);

    void saveFenceData(PropertyCode account, HashMap<String, Object> fenceData);
    HashMap<String, Object> loadFenceData(PropertyCode account);
}
