/*
 * Builds server variables through the repository, feeds them through the variable monitor's queue
 * or its update path, and reads the results back from the repository. The last test launches the
 * live scene, checks the first two texts shown from the fetched values, then taps to open the
 * event stream and waits for the streamed values to replace them.
 */
package com.calreren.jobs

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.start.Host
import com.calreren.start.HostRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job 11: server variables fetched from the backend stand-in (stubs/scenes/default/variables.json), and
 * live values from its event stream (stubs/scenes/default/events.sse.json) on the live scene.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class VariablesTest {
    companion object {
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    /**
     * A persistent string variable from the server source, keyed by its own name; the two nulls
     * and the true are passed as they stand.
     */
    private fun serverVariable(name: String) = Host.sdk().variableRepository.createPersistentVariable(
        name, JGOVariableSource.SERVER, JGOVariableValueType.StringType,
        VariableKey.create(name, JGOVariableSource.SERVER), null, null, true,
    )

    @Test fun `a server variable is fetched through the monitor's queue`() {
        val monitor = Host.sdk().variableMonitor
        val greeting = serverVariable("greeting")
        monitor.registerVariable(greeting, null)
        // The holder exists only after registerVariable, so !! fails if registration made none.
        monitor.addToQueue(monitor.getVariableHolder("greeting")!!)
        // Gives the queued request 1.5 s to come back.
        Host.waitFor(1500)
        assertEquals("Welcome back", greeting.evaluateDefault())
        // A positive lastUpdated shows the value came from a fetch, not from the variable's
        // creation.
        assertTrue(greeting.lastUpdated > 0)
        assertEquals("Welcome back", Host.sdk().variableRepository.getValue("greeting"))
    }

    @Test fun `a value for a variable the app doesn't have is kept as unused and read back`() {
        val sdk = Host.sdk()
        // No variable named points is registered, yet getValue still reads 1250.0 from the saved,
        // unused value.
        sdk.variableMonitor.updateVariablesValueOrSaveAsUnused(mapOf("points" to JGOValueModel(1250.0)))
        assertEquals(1250.0, sdk.variableRepository.getValue("points"))
    }

    @Test fun `a server value named by content id and name lands in that content's variable`() {
        val sdk = Host.sdk()
        // The read state is set to true first, so the false that follows shows the server value
        // overwrote it.
        sdk.variableMonitor.setContentReadState(JGOContentId("offer-7"), true)
        sdk.variableMonitor.updateVariablesValueOrSaveAsUnused(mapOf("offer-7/read" to JGOValueModel(false)))
        val read = sdk.variableRepository.findVariable(VariableKey.contentVariable("read", JGOContentId("offer-7")))
        assertEquals(false, read?.evaluateDefault())
    }

    @Test fun `an unknown variable comes back in the error list`() {
        // runBlocking waits on the test thread for the reply; a null reply makes both assertions
        // fail.
        val reply = runBlocking { Host.sdk().networkQueue.makeVariablesRequest(arrayListOf("greeting", "noSuchVariable")) }
        assertEquals(listOf("Unknown variable: noSuchVariable"), reply?.data?.errors)
        assertEquals("Welcome back", reply?.data?.values?.get("greeting")?.value)
    }

    @Test fun `a scene's server variables show their fetched values, then the streamed ones`() {
        val activity = Host.launch("cher://open?sceneId=live")
        // Polls up to about 5 s, then compares the first two texts in composed order.
        repeat(50) { if ("In the queue: 4" !in Host.texts(activity)) Host.waitFor(100) }
        assertEquals(listOf("The desk opens at 8", "In the queue: 4"), Host.texts(activity).take(2))
        Host.tap(activity, "Go live") // ["sse", "events"]
        repeat(50) { if ("In the queue: 0" !in Host.texts(activity)) Host.waitFor(100) }
        assertEquals(listOf("The desk is open", "In the queue: 0"), Host.texts(activity).take(2))
        // The streamed values had to come through the backend's events path.
        assertTrue("/v2/events" in Host.backend.requests)
    }
}
