/*
 * Checks the SDK's settings store and the key-value store of value models against the shared SDK
 * the host starts once for the class. One test switches the active property and restores it in a
 * finally block, so the tests after it still write to the first property.
 */
package com.calreren.jobs

import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.persistent.JGOSettingKey
import com.calreren.sdk.property.JGOProperty
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode
import property.PropertyCode

/** Job 18: settings through the SDK's SettingsRepository and values through the app's key-value store. */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsTest {
    companion object {
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    @Test fun `a setting saved by saveAll is loaded back from the property's settings`() {
        val settings = Host.sdk().settingsStore
        settings.setServerResetKey("reset-1")
        settings.saveAll()
        // Reads through the settings object rather than the store's own accessor, so the value is
        // the one saveAll wrote.
        assertEquals("reset-1", settings.settings.getSetting(JGOSettingKey.SERVER_RESET_KEY))
    }

    @Test fun `an encrypted setting reads back as written and clearSession removes it`() {
        val settings = Host.sdk().settingsStore
        settings.sessionKey = "session-42"
        assertEquals("session-42", settings.sessionKey)
        settings.clearSession()
        // clearSession leaves the session key null, not empty.
        assertNull(settings.sessionKey)
    }

    @Test fun `an encrypted setting is written to the settings of the property made active`() {
        val sdk = Host.sdk()
        val first = sdk.propertyManager.activeProperty
        // The SDK is shared by every test here, so the finally below restores the first property
        // even when the assertion fails.
        sdk.propertyManager.activeProperty = JGOProperty("second", "second-key")
        try {
            sdk.settingsStore.sessionKey = "session-2"
            // Reading SESSION_KEY from the settings shows the write went to the property that is
            // active now.
            assertEquals("session-2", sdk.settingsStore.settings.getSetting(JGOSettingKey.SESSION_KEY))
        } finally {
            sdk.propertyManager.activeProperty = first
        }
    }

    @Test fun `a key-value store value is kept per property and removed by putString`() {
        val sdk = Host.sdk()
        val store = sdk.valueModelStore
        val code = sdk.propertyManager.activePropertyCode
        store.putAll(code, mapOf("points" to JGOValueModel(mapOf("tier" to "gold"))))
        assertEquals(JGOValueModel(mapOf("tier" to "gold")), store.getValue(code, "points"))
        // Another property's code finds nothing under the same key, so values are kept per
        // property.
        assertNull(store.getValue(PropertyCode("other-property"), "points"))
        // Called with the key and no value, putString removes the entry.
        store.putString(code, "points")
        assertNull(store.getValue(code, "points"))
    }
}
