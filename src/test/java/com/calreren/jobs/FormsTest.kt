/*
 * Fills in and submits a login form twice, first with a wrong password and then with the right
 * one, and reads the message dialog each submission produces. The fields are found through Compose
 * semantics as the nodes that offer a SetText action. A dialog is taken only when it differs from
 * the one showing before the tap, so the second submission cannot read the first one's message. A
 * successful login must leave the session key and member name in the SDK.
 */
package com.calreren.jobs

import android.app.Dialog
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 4: a login form (stubs/scenes/default/scenes/login.json) typed into and submitted to the
 * backend stand-in's /v2/submit, which checks the fields against forms.json.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class FormsTest {
    companion object {
        /**
         * Runs once, before the first test.
         */
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    private fun submitAndReadTheMessage(activity: android.app.Activity, password: String): String {
        // The two fields in scene order (their placeholders go once they hold text).
        val fields = Host.nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        // zip stops at the shorter list, so extra fields stay empty and a missing field leaves a
        // value unused.
        for ((field, value) in fields.zip(listOf("guest", password))) {
            // If the action is null, nothing is typed into that field.
            field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        }
        // Remembered so the wait below can ignore it.
        val before = ShadowDialog.getLatestDialog()
        Host.tap(activity, "Log in")
        var dialog: Dialog? = null
        // Up to 50 rounds of 100 ms; a dialog counts only if it is a new object and is showing.
        repeat(50) { if (dialog == null) Host.waitFor(100).also { dialog = ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } } }
        // With no dialog the result is the text "null"; the dialog is dismissed so it cannot be
        // taken for the next submission's.
        return dialog?.findViewById<TextView>(android.R.id.message)?.text.toString().also { dialog?.dismiss() }
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndTheRightOneLogsIn() {
        val activity = Host.launch("cher://open?sceneId=login")
        assertEquals("Wrong user name or password", submitAndReadTheMessage(activity, "guess"))
        assertEquals("You are logged in", submitAndReadTheMessage(activity, "secret"))
        assertEquals("guest-session", Host.sdk().secondaryStore.sessionKey)
        assertEquals("Guest", Host.sdk().variableRepository.getValue("member_name"))
    }
}
