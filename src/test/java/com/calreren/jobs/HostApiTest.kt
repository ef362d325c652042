/*
 * Calls the JGOSDKDelegate that the application exposes, as a host app would, and checks the
 * effects. A logged report must reach the backend with its extra field, and extra data must read
 * back as JSON. A data request must reach a registered observer without any error event being
 * raised.
 */
package com.calreren.jobs

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Event
import com.bugsnag.android.OnErrorCallback
import com.calreren.sdk.JGOSDKDataType
import com.calreren.sdk.JGOSDKEvent
import com.calreren.sdk.android.JGOApplication
import com.calreren.start.Host
import com.calreren.start.HostRunner
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

/** Job 20: the calls a host app makes on the started app's JGOSDKDelegate. */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HostApiTest {
    companion object {
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    /**
     * Host.sdk() runs first so the SDK is started; the delegate is then read from the application,
     * which must be a JGOApplication or the cast fails.
     */
    private fun delegate() = Host.sdk().let { (RuntimeEnvironment.getApplication() as JGOApplication).jgoSDKDelegate }

    @Test fun `a host's report reaches the backend and its extra data reads back`() {
        val delegate = delegate()
        // The map's entries travel as fields of the report.
        delegate.logReport("MENU", "host opened the spa menu", hashMapOf("item" to "spa"))
        delegate.setExtraData(mapOf("tier" to "gold"))
        // Reports are uploaded asynchronously, so three seconds are allowed before the backend is
        // read.
        Host.waitFor(3000)
        val report = Host.backend.reports.map { it.jsonObject }
            .single { it["description"]?.jsonPrimitive?.content?.endsWith("] host opened the spa menu") == true }
        assertEquals("spa", report["item"]?.jsonPrimitive?.content)
        // The extra data comes back as the map serialized into a JSON string.
        assertEquals("""{"tier":"gold"}""", delegate.getExtraData())
    }

    @Test fun `a data request reaches the host's observer and the app reads it without an error`() {
        val delegate = delegate()
        val events = mutableListOf<JGOSDKEvent>()
        val errors = mutableListOf<Event>()
        // Every error event the client records lands in errors, letting the test demand that there
        // were none.
        Bugsnag.getClient().addOnError(OnErrorCallback { errors += it; true })
        delegate.addObserver { events += it }
        // The answer reaches observers as an event of type jgo_get_data, not as a return value.
        delegate.getCalrerenData(JGOSDKDataType.API_KEY)
        val data = events.single { it.type == "jgo_get_data" }.data!!
        // The event's data must hold the active property's API key as a JSON field; the data
        // itself is the failure message.
        assertTrue(data, data.contains(""""api_key":"${delegate.getActiveProperty().apiKey}""""))
        // Messages are compared to an empty list, so any error shows its message when the test
        // fails.
        assertEquals(listOf<String>(), errors.map { it.errors.first().errorMessage })
    }
}
