/*
 * Declares the user session state: ids, session key, push token, account, debug and force-upgrade
 * flags, biometric data with its IV, and the last sync time.
 */
package com.calreren.sdk.persistent;

import property.PropertyCode;

public interface UserSession {
    void setUuid(String uuid);
    /**
     * Getters with a "2" suffix pair with setters of the base name, such as setUuid with getUuid2.
     */
    String getUuid2();
    void setMacAddress(String macAddress);
    void setWasConnected(boolean wasConnected);
    void resetSession();
    void setAccount(PropertyCode account);
    PropertyCode getAccount();
    void setPushTokenValue(
            String pushToken);
    void setPlayerId(String value);
    void setDebugFlag(boolean flag);
    void setPatronId(String patronId);
    String getPlayerId2();
    String getSessionKey2();
    String getBiometricStoredData();
    String getBiometricIv();
    boolean isDebugEnabled();
    void setForceUpgrade2(boolean forceUpgrade);
    void clearBiometrics();
    String getPlayerName();
    boolean isBiometricEnabled();
    long getLastSyncTime();
}
