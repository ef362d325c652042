package com.calreren.jobs

import android.graphics.Bitmap
import android.graphics.Canvas
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** Job 7 (with 9): a tap on a box runs its press action through the queue: the next scene, and on; a tray. */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    fun aTrayOpensAsWideAsItsActionSays() {
        val activity = Host.launch("cher://open?sceneId=next")
        Host.tap(activity, "Menu") // ["toggle_tray", "left", 240, "traymenu"]
        repeat(50) { if (Host.texts(activity).none { it.contains("Close") }) Host.waitFor(100) }
        Host.waitFor(1000) // until the tray has slid in
        val screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).also { activity.window.decorView.draw(Canvas(it)) }
        // The tray scene's background up to 240 dp, the dimmed scene beyond.
        val tray = 0xFFE8EEF4.toInt()
        assertEquals(listOf(tray, tray), listOf(screen.getPixel(5, 300), screen.getPixel(235, 300)))
        assertTrue(screen.getPixel(245, 300) != tray)
    }
}
