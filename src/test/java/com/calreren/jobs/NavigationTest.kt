package com.calreren.jobs

import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Job 7 (with 9): a tap on a box runs its press action through the queue: the next scene. */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class NavigationTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    @Test
    fun tappingABoxRunsItsNavigationAction() {
        val activity = Host.launch()
        Host.tap(activity, "Next")
        repeat(50) { if (Host.texts(activity).none { it.contains("The second scene") }) Host.waitFor(200) }
        assertTrue(Host.texts(activity).toString(), Host.texts(activity).any { it.contains("The second scene") })
    }
}
