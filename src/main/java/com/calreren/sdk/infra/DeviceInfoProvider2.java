package com.calreren.sdk.infra;

import com.calreren.sdk.jslite.JGOSpecialFunctionLookup;
import com.calreren.sdk.platform.JGOTargetPlatform;

import java.util.Map;

/**
 * Also serves as PlatformInfo for special-function lookup, and getVersion is redeclared to
 * satisfy that interface.
 */
public interface DeviceInfoProvider2 extends JGOSpecialFunctionLookup.PlatformInfo {
    boolean isTablet();

    String getVersion();

    String getAppVersion();

    void reset();

    String getBundleId();

    String getOsVersion();

    String getDeviceInfo();

    String getLocale();

    String getUserAgent();

    JGOTargetPlatform getTargetPlatform();

    Map<String, String> getExtras();
}
