package com.calreren.jobs

import com.calreren.start.Host
import com.calreren.start.HostRunner
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog

/**
 * Job 21: each integration's action type, from a button of stubs/scenes/default/scenes/integrations.json,
 * reaches an action of its extension, which the loader found by class name (vendor SDKs are stand-ins
 * that answer as a service that isn't there).
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class IntegrationsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    @Test
    fun eachIntegrationsButtonRunsItsExtensionsAction() {
        val buttons = mapOf(
            "Keypr" to "KEYPR_CHECKIN", "GT Connect" to "GT_DISCONNECT", "SG Connect" to "SG_DISCONNECT",
            "MTS" to "MTS_DISCONNECT", "IGT" to "IGT_TRANSFER", "Zaplox" to "ZAPLOX_CHECKIN",
            "Virdee" to "VIRDEE_LAUNCH_CHECKIN", "Biometric" to "BIOMETRIC_DELETE_CREDENTIALS",
            "Zendesk" to "ZENDESK_SHOW_CHAT", "AXS" to "AXS_SHOW_TICKETS", "Medallia" to "MEDALLIA_SHOW_FORM",
            "Acuant" to "ACUANT_CAPTURE_DOCUMENT", "Licences" to "OSS_LICENSES", "Facebook" to "FACEBOOK_CONNECT",
        )
        val activity = Host.launch("cher://open?sceneId=integrations")
        fun executed() = ShadowLog.getLogsForTag("JGOActionQueue").map { it.msg }
            .filter { it.endsWith("executing...") }.map { it.removePrefix("executeAction(").substringBefore(",") }
        val reached = mutableListOf<String>()
        for ((label, type) in buttons) {
            Host.tap(activity, label)
            repeat(30) { if (type !in executed()) Host.waitFor(100) }
            if (type in executed()) reached += type
        }
        assertEquals(buttons.values.toList(), reached)
        // Facebook's login and the licence list start their libraries' activities, which the manifest declares.
        val app = RuntimeEnvironment.getApplication()
        val started = mutableListOf<String>()
        val names = listOf("com.facebook.FacebookActivity", "com.mikepenz.aboutlibraries.ui.LibsActivity")
        repeat(50) {
            started += generateSequence { shadowOf(app).nextStartedActivity }.mapNotNull { it.component?.className }
            if (!started.containsAll(names)) Host.waitFor(100)
        }
        for (name in names) {
            assertTrue(started.toString(), name in started)
            app.packageManager.getActivityInfo(ComponentName(app, name), 0)
        }
        // The action's argument reaches the device: ["mts_disconnect", 4] asks the (absent) MTS device for slot 4.
        assertEquals(listOf("MTS device not available (slot 4)"), ShadowLog.getLogsForTag("JGOActionQueue").mapNotNull { it.throwable?.message }.filter { "MTS" in it })
    }
}
