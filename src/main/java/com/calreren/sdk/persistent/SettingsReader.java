/*
 * Writes settings in bulk by JGOSettingKey and reads one back as a String.
 */
package com.calreren.sdk.persistent;

import java.util.Map;

public interface SettingsReader {
    void putSettings(Map<JGOSettingKey, ? extends PropertyValue> keyValues);

    String getSetting(JGOSettingKey key);
}
