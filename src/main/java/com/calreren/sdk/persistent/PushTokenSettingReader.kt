/*
 * Looks up a push token setting by handing the key unchanged to the reader's getSetting.
 */
package com.calreren.sdk.persistent

private object PushTokenSettingReader : (SettingsReader, JGOSettingKey) -> String? {
    override fun invoke(db: SettingsReader, key: JGOSettingKey) = db.getSetting(key)
}
