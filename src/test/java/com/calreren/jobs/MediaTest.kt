package com.calreren.jobs

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import com.calreren.sdk.android.ui.compose.PageFit
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.compose.VideoComposeState
import com.calreren.sdk.util.observe2
import com.calreren.start.Host
import com.calreren.start.Host.text
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job 5: the media scene (stubs/scenes/default/scenes/media.json) composes a video, a web view and
 * a PDF box, the web view loads its page (stubs/scenes/default/web/page.html) and the PDF box its
 * document (stubs/scenes/default/docs/rules.pdf) from the backend and shows its page.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class MediaTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mediaBoxesComposeAndTheWebViewLoadsItsPage() {
        val loaded = mutableListOf<JGOScene>()
        Host.sdk().activityState.sceneLoaded.observe2 { loaded += it }
        val activity = Host.launch("cher://open?sceneId=media")
        val scene = loaded.first { it.templateId.value == "media" }
        val media = scene.box.collectChildren(JGOExpressionContext.EMPTY, true, false)
            .filter { it.boxType in setOf(JGOBoxType.VIDEO, JGOBoxType.WEBVIEW, JGOBoxType.PDF) }.toList()
        assertEquals(setOf(JGOBoxType.VIDEO, JGOBoxType.WEBVIEW, JGOBoxType.PDF), media.map { it.boxType }.toSet())
        // Each layer, as it composes, binds its state to its box.
        repeat(50) { if (media.any { it.view == null }) Host.waitFor(100) }
        assertEquals(emptyList<JGOBox>(), media.filter { it.view == null })
        // The video loops as its box says, with its controls hidden.
        assertEquals(true, (media.first { it.boxType == JGOBoxType.VIDEO }.view as VideoComposeState).looping.value)

        val page = Host.backend.baseUrl + "/web/page.html"
        repeat(50) { if (webViews(activity.window.decorView).none { shadowOf(it).lastLoadedUrl == page }) Host.waitFor(100) }
        assertEquals(listOf(page), webViews(activity.window.decorView).map { shadowOf(it).lastLoadedUrl })
        repeat(50) { if ("/docs/rules.pdf" !in Host.backend.requests) Host.waitFor(100) }
        assertTrue(Host.backend.requests.toString(), "/docs/rules.pdf" in Host.backend.requests)

        // The PDF box's (vertical) pager holds the renderer's one page, sized by its MediaBox (200 x 100 points):
        // nothing to scroll to past it.
        repeat(50) { if (Host.texts(activity).none { it == "Page 1" }) Host.waitFor(100) }
        val pdfPage = Host.nodes(activity).first { it.text() == "Page 1" }
        assertEquals(2f, pdfPage.size.width.toFloat() / pdfPage.size.height, 0.05f)
        val pager = pdfPage.parent!!.config
        assertEquals(0f, pager[SemanticsProperties.VerticalScrollAxisRange].maxValue())
    }

    @Test
    fun aContainedPageFitsInsideItsBounds() {
        assertEquals(IntSize(1000, 500), PageFit.CONTAIN.size(Constraints(maxWidth = 1000, maxHeight = 1000), 2000, 1000))
    }
}
