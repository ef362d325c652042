/*
 * Supplies the device's address, network info and network type name.
 */
package com.calreren.sdk.network;

public interface NetworkInfoProvider {
    String getAddress();

    JGONetworkInfo getNetworkInfo();

    String getNetworkType();
}
