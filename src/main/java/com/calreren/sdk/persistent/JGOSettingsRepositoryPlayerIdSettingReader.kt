/*
 * Looks up a player ID setting by handing the key unchanged to the reader's getSetting.
 */
package com.calreren.sdk.persistent

private object PlayerIdSettingReader : (SettingsReader, JGOSettingKey) -> String? {
    override fun invoke(db: SettingsReader, key: JGOSettingKey) = db.getSetting(key)
}
