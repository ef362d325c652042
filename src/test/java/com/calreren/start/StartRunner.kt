package com.calreren.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.calreren.sdk.infra.SdkDelegate
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog
import stubs.AndroidKeyStoreStandIn
import stubs.BackendStandIn

/**
 * The start command's host (see the README): runs the app as Android would, from the manifest's
 * Application and launcher activity, against the backend stand-in serving the scene set in
 * -Dscenes, then takes the steps in -Dsteps (";"-separated): `wait:<ms>`, `shot` (prints the
 * screen's text and writes a PNG to target/start), `tap:<text>`, `type:<text>=<value>`, `back`.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class StartRunner {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startHost() {
            ShadowLog.stream = System.out
            AndroidKeyStoreStandIn.install()
            backend = BackendStandIn(File(System.getProperty("scenes", "../stubs/scenes/default"))).start()
        }
    }

    private var shots = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        SdkDelegate.getSdkContext().settingsStore.setJpSettingsServer(backend.baseUrl)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        for (step in System.getProperty("steps", "wait:3000;shot").split(';').map { it.trim() }) {
            println("> $step")
            val (verb, arg) = (step.split(':', limit = 2) + "").take(2)
            when (verb) {
                "wait" -> waitFor(arg.toLong())
                "shot" -> shot(activity)
                "tap" -> tap(activity, arg)
                "type" -> arg.split('=', limit = 2).let { (label, value) -> find(activity, label).typeText(value) }
                "back" -> activity.onBackPressed()
                else -> error("unknown step: $step")
            }
            waitFor(200)
        }
        println("requests served: ${backend.requests}")
    }

    private fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        } while (System.currentTimeMillis() < end)
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        return roots(activity.window.decorView).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.text(): String = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        config.getOrNull(SemanticsProperties.EditableText)?.text,
        config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ")

    private fun find(activity: Activity, text: String): SemanticsNode =
        nodes(activity).firstOrNull { it.text().contains(text) } ?: error("no \"$text\" on the screen")

    private fun SemanticsNode.typeText(value: String) {
        var node: SemanticsNode? = this
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        node?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) ?: error("not a field")
    }

    private fun tap(activity: Activity, text: String) {
        val center = find(activity, text).boundsInWindow.center
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, center.x, center.y, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun shot(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start/screen-${++shots}.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${file.absolutePath}:")
        nodes(activity).map { it.text() }.filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
