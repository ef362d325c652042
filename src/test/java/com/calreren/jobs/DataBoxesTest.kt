package com.calreren.jobs

import android.app.Activity
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job 6 (and a flex row of job 3): the list scene (stubs/scenes/default/scenes/list.json) holds a
 * replicator whose data is a scene variable's list and whose template text shows each item, a
 * carousel of two pages, and a flex row of two texts.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class DataBoxesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    private fun waitForText(activity: Activity, text: String) {
        repeat(50) { if (Host.texts(activity).none { it.contains(text) }) Host.waitFor(100) }
    }

    @Test
    fun aReplicatorShowsItsTemplateOncePerItem() {
        val activity = Host.launch("cher://open?sceneId=list")
        waitForText(activity, "Tower room")
        val rooms = listOf("Garden room", "Harbour room", "Tower room")
        assertEquals(rooms, Host.texts(activity).filter { it.endsWith(" room") })
        // One under another, in the data's order.
        val tops = rooms.map { Host.find(activity, it).boundsInWindow.top }
        assertTrue("tops $tops", tops[0] < tops[1] && tops[1] < tops[2])

        // The carousel shows its first page.
        assertTrue(Host.texts(activity).any { it.contains("Spa offer") })

        // The flex row lays its second text out to the right of the first.
        val checkIn = Host.find(activity, "Check-in").boundsInWindow
        val checkOut = Host.find(activity, "Check-out").boundsInWindow
        assertTrue("$checkIn, $checkOut", checkOut.left >= checkIn.right && checkOut.top == checkIn.top)
    }
}
