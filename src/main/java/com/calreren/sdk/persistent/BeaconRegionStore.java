package com.calreren.sdk.persistent;

import property.PropertyCode;

import java.util.List;

/**
 * Stores the active property code together with the list of supported locales.
 */
public interface BeaconRegionStore {
    void setActivePropertyCode(PropertyCode account);
    PropertyCode getActivePropertyCode();

    void setSupportedLocales(List<String> ids);
    List<String> getSupportedLocales();
}
