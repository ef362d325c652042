package com.calreren.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AbsListView
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.calreren.sdk.infra.AppServices2
import com.calreren.sdk.infra.SdkDelegate
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.AndroidKeyStoreStandIn
import stubs.BackendStandIn

/**
 * The host's part for the start runner and the tests (run with [HostRunner]): the device's keystore,
 * the backend stand-in serving a scene set, the app's server setting pointed at it, the launcher
 * activity, and a user's view of the screen (its text, a tap, typing, a PNG).
 */
object Host {
    lateinit var backend: BackendStandIn

    /** Before the app starts (a @BeforeClass): the keystore and the backend stand-in. */
    fun start(scenes: File = File(System.getProperty("scenes") ?: "../stubs/scenes/default")) {
        if (System.getProperty("log") != null) ShadowLog.stream = System.out
        AndroidKeyStoreStandIn.install()
        if (!::backend.isInitialized) backend = BackendStandIn(scenes).start()
    }

    /** The started SDK, its server setting pointed at the backend stand-in. */
    fun sdk(): AppServices2 = SdkDelegate.getSdkContext().also { it.settingsStore.setJpSettingsServer(backend.baseUrl) }

    /** Starts the manifest's launcher activity, as the launcher would, and lets it settle. */
    fun launch(uri: String? = null): Activity = launchController(uri).get()

    /** The same, keeping the activity's controller for what the device does next (pause, stop, new intents). */
    fun launchController(uri: String? = null): ActivityController<Activity> {
        sdk()
        // Frames come only as the clock moves (waitFor), so an endless animation can't hold up idling.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (uri != null) launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri))
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, launch).setup().also { waitFor(2000) }
    }

    /** Lets real time pass for the network and background threads while the main looper runs. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            Thread.sleep(20)
            // Compose's global snapshot observer is started once per process and stays tied to the
            // first test's main looper, so the host sends state written off the main thread itself.
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // A device lays its windows out on each frame (lazy lists and pagers compose their items then).
            WindowManagerGlobal.getInstance().windowViews.flatMap { roots(it) }.forEach { it.measureAndLayoutForTest() }
        } while (System.currentTimeMillis() < end)
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun nodes(activity: Activity): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        // A device lays the screen out on its next frame's draw pass, which Robolectric doesn't run.
        return roots(activity.window.decorView).onEach { it.measureAndLayoutForTest() }
            .flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    fun SemanticsNode.text(): String = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        config.getOrNull(SemanticsProperties.EditableText)?.text,
        config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ")

    /** The texts on the screen, top to bottom as composed. */
    fun texts(activity: Activity): List<String> = nodes(activity).map { it.text() }.filter { it.isNotBlank() }

    fun find(activity: Activity, text: String): SemanticsNode =
        nodes(activity).firstOrNull { it.text().contains(text) } ?: error("no \"$text\" on the screen")

    /** Types into the field that shows (or is labelled) [label]. */
    fun type(activity: Activity, label: String, value: String) {
        var node: SemanticsNode? = find(activity, label)
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        node?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) ?: error("\"$label\" is not a field")
    }

    /** The dialogs showing over the activity, oldest first. */
    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun textViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view).filter { it.text.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** What the showing dialogs show: title, message, list items and buttons. */
    fun dialogTexts(): List<String> = dialogs().flatMap { textViews(it.window!!.decorView) }.map { it.text.toString() }

    /** A finger's tap on the text: a showing dialog's button or item first, else at the middle of the text on the screen. */
    fun tap(activity: Activity, text: String) {
        dialogs().lastOrNull()?.let { dialog ->
            var view: View = textViews(dialog.window!!.decorView).firstOrNull { it.text.contains(text) } ?: error("no \"$text\" in the dialog")
            while (true) {
                val parent = view.parent
                if (parent is AbsListView) { parent.performItemClick(view, parent.getPositionForView(view), 0); return }
                if (view.isClickable) { view.performClick(); return }
                view = parent as? View ?: return
            }
        }
        // As a user would, it waits (up to 5 s) until the text is laid out on the screen.
        val end = System.currentTimeMillis() + 5000
        while (find(activity, text).boundsInWindow.isEmpty && System.currentTimeMillis() < end) waitFor(100)
        val center = find(activity, text).boundsInWindow.center
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, center.x, center.y, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    fun png(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
