/*
 * Declares access to the stored location fix, a location string and its extra, and flags for
 * location services, GPS, beacons, push and permission prompts, plus several methods that clear
 * parts of that state.
 */
package com.calreren.sdk.persistent;

import com.calreren.sdk.location.JGOLocationFix;

public interface LocationSettings {
    JGOLocationFix getLocation();
    boolean isLocationServicesOn();
    boolean isLocationPrompted();
    boolean isLocationSame(JGOLocationFix location);
    void clearLocationData();
    boolean isPushEnabled();

    boolean isGpsEnabled();
    void setGpsEnabled(boolean enabled);
    void clearGps();

    void setLocationString(String str);
    String getLocationString();

    boolean isBeaconActive();

    void clearBeacons();

    String getLocationExtra();

    void setLocationExtra(String locationExtra);

    void clearLocation();
    void clearPromptStatus();

    boolean isPromptedLocation();
}
