package com.calreren.jobs

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Event
import com.bugsnag.android.OnErrorCallback
import com.bugsnag.android.Severity
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.start.Host
import com.calreren.start.HostRunner
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/**
 * Job 19: an uncaught exception goes through the crash handler the SDK installs at start: to the
 * app's error observer (Bugsnag) and up to /v2/report as a stop and a crash report.
 */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ErrorReportingTest {
    companion object {
        /** What reaches the handler that was the default when the app started. */
        val handedOn = mutableListOf<Throwable>()

        @BeforeClass @JvmStatic fun host() {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
            Host.start()
        }
    }

    @Test fun `an uncaught exception reaches the error observer and the backend`() {
        Host.sdk()
        Host.waitFor(2000)
        val errors = mutableListOf<Event>()
        Bugsnag.getClient().addOnError(OnErrorCallback { errors += it; true })
        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("the desk fell over"))

        val event = errors.single()
        assertEquals("the desk fell over", event.errors.first().errorMessage)
        assertEquals(Severity.ERROR, event.severity)
        assertEquals("cher", event.getMetadata("app", "propCode"))
        // No activity is showing, and the crash still goes on to the handler the app started with.
        assertEquals("the desk fell over", handedOn.single().message)

        // The crash's reports are stored; the next report's upload (here one made after it) takes them up.
        Host.waitFor(2000)
        Host.sdk().reports.reportInfo(JGOReportEventType.MENU, "after the crash")
        Host.waitFor(3000)
        val reports = Host.backend.reports.map { it.jsonObject }
        fun of(type: String) = reports.filter { it["event"]?.jsonPrimitive?.content == type }
            .map { it["description"]!!.jsonPrimitive.content }
        assertTrue(of("stop").single().endsWith("] exit application (crash) > the desk fell over"))
        assertTrue(of("crash").single().contains("IllegalStateException: the desk fell over  at "))
    }
}
