/*
 * Each test enqueues reports through the SDK, waits three seconds of real time for the upload and
 * then searches the report bodies the backend recorded. The second test turns server debug on
 * first, then expects the form debug event to arrive tagged and the beacon debug event to be
 * absent.
 */
package com.calreren.jobs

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

/** Job 12: reports enqueued through JGOReports reach the backend stand-in's /v2/report. */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ReportsTest {
    companion object {
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    /**
     * Matches on the description's end, after its bracketed prefix: "[...,debug] form debug" is
     * found by sent("form debug").
     */
    private fun sent(description: String) = Host.backend.reports.map { it.jsonObject }
        .filter { it["description"]?.jsonPrimitive?.content?.endsWith("] $description") == true }

    @Test fun `a report is uploaded to the backend`() {
        Host.sdk().reports.reportInfoWithEntries(JGOReportEventType.MENU, "opened the menu", mapOf("item" to "offers"))
        Host.waitFor(3000)
        // single() also fails if the report was uploaded twice.
        val report = sent("opened the menu").single()
        assertEquals("menu", report["event"]?.jsonPrimitive?.content)
        assertEquals("offers", report["item"]?.jsonPrimitive?.content)
    }

    @Test fun `debug events go up while debug is on, beacon debug events never`() {
        val sdk = Host.sdk()
        // Must come before the two reports, or neither would count as a debug upload.
        sdk.settingsStore.setServerIsDebugEnabled(true)
        sdk.reports.reportInfo(JGOReportEventType.DEBUG_FORM, "form debug")
        sdk.reports.reportInfo(JGOReportEventType.DEBUG_BEACON_INFO, "beacon debug")
        Host.waitFor(3000)
        assertTrue(sent("form debug").single()["description"]!!.jsonPrimitive.content.contains(",debug]"))
        assertTrue(sent("beacon debug").isEmpty())
    }
}
