package com.calreren.jobs

import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Job 7 (with 9): a tap on a box runs its press action through the queue: the next scene, and on. */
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
    fun tappingBoxesRunsTheirNavigationActionsSceneAfterScene() {
        val activity = Host.launch()
        for ((button, title) in listOf("Next" to "The second scene", "Home" to "Welcome to Example Club", "Log in" to "Members log in")) {
            Host.tap(activity, button)
            repeat(50) { if (Host.texts(activity).none { it.contains(title) }) Host.waitFor(200) }
            assertTrue(Host.texts(activity).toString(), Host.texts(activity).any { it.contains(title) })
            Host.waitFor(1000) // as a user would, until the scene's transition has ended
        }
    }
}
