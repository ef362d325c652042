package com.calreren.jobs

import android.app.Activity
import android.content.Intent
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job 16: the qr_scan button (stubs/scenes/default/scenes/scan.json) opens the zxing scanner, and the
 * code it hands back runs the button's follow-up action with it. (No camera here: the scanner's result
 * is delivered as the scanner activity would return it.)
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class ScannersTest {
    companion object {
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    @Test fun `a scanned code reaches the qr_scan action's follow-up`() {
        val activity = Host.launch("cher://open?sceneId=scan")
        Host.tap(activity, "Scan a code")
        var scan: Intent? = null
        repeat(50) { if (scan == null) { scan = shadowOf(activity).nextStartedActivityForResult?.intent; Host.waitFor(100) } }
        assertEquals("com.google.zxing.client.android.SCAN", scan?.action)
        activity.packageManager.getActivityInfo(scan!!.component!!, 0) // zxing's scanner, declared in the manifest

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "ROOM-1234"))
        Host.waitFor(2000)
        val scanned = Host.sdk().variableRepository.findVariable(VariableKey.create("scanned", JGOVariableSource.ENV))
        assertEquals("ROOM-1234", scanned?.evaluateDefault())
    }
}
