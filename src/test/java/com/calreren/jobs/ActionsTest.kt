package com.calreren.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.start.Host
import com.calreren.start.HostRunner
import androidx.test.platform.app.InstrumentationRegistry
import com.calreren.sdk.ui.OverlayStateHolder.OverlayState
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
 * the queue to its handler: a state action, a platform intent, a capture, a dialog, a spinner.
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

        // With the camera allowed, the camera app gets a file of the app's to write the photo into.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val camera = tapUntil(activity, "Take a photo") {
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent }.firstOrNull { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        }
        val output = camera?.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)
        assertEquals("content://com.calreren.app.joingofileprovider", output.toString().substringBeforeLast('/').substringBeforeLast('/'))
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null) // the user backs out of the camera

        val dialog = tapUntil(activity, "Show a message") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Hello from the desk", dialog?.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog?.dismiss()

        // The spinner shows its text until the app takes it down, as it does when the activity pauses.
        assertEquals("Brewing the tea", tapUntil(activity, "Please wait") { Host.texts(activity).firstOrNull { it == "Brewing the tea" } })
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
        Host.waitFor(200)
        assertEquals(OverlayState.Hidden, Host.sdk().uiBridge.state.value)
    }
}
