package com.calreren.jobs

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 9 and 10: an action list on a button (stubs/scenes/default/scenes/actions.json) runs through
 * the queue to its handler: a state action, a platform intent, a dialog.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class ActionsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    private fun <T> tapUntil(activity: Activity, text: String, result: () -> T?): T? {
        Host.tap(activity, text)
        repeat(50) { result()?.let { return it }; Host.waitFor(100) }
        return null
    }

    @Test
    fun eachKindOfActionReachesItsHandler() {
        val activity = Host.launch("cher://open?sceneId=actions")

        val points = tapUntil(activity, "Set points") {
            Host.sdk().variableRepository.findVariable(VariableKey.create("points", JGOVariableSource.ENV))?.evaluateDefault()
        }
        assertEquals(42.0, points.toString().toDouble(), 0.0)

        val dial = tapUntil(activity, "Call the desk") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL, dial?.action)
        assertEquals("tel:5550100", dial?.data.toString())

        val dialog = tapUntil(activity, "Show a message") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Hello from the desk", dialog?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }
}
