/*
 * Supplies the settings database to use for a given property account.
 */
package com.calreren.sdk.persistent;

import com.calreren.sdk.android.JGOSharedPreferencesSettingsDatabase;
import property.PropertyCode;

public interface SharedPreferencesProvider {
    JGOSharedPreferencesSettingsDatabase getPreferences(PropertyCode account);
}
