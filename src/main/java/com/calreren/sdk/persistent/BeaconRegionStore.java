package com.calreren.sdk.persistent;

import property.PropertyCode;

import java.util.List;

/**
 * Stores one account together with a list of region id strings.
 */
public interface BeaconRegionStore {
    void setAccount(PropertyCode account);
    PropertyCode getAccount();

    void setRegionIds(List<String> ids);
    List<String> getRegionIds();
}
