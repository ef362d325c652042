package com.calreren.jobs

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.compose.TextBoxComposeState
import com.calreren.sdk.util.observe2
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/**
 * Jobs 2-7 and 13: a deep link to a scene holding every box type; the scene's JSON goes through the
 * app's serializers and box factory into its box tree, and each box's layer composes it.
 */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BoxesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    @Test
    fun aDeepLinkedSceneBuildsAndComposesEveryBoxType() {
        val loaded = mutableListOf<JGOScene>()
        Host.sdk().activityState.sceneLoaded.observe2 { loaded += it }
        Host.launch("cher://open?sceneId=boxes")
        val scene = loaded.first { it.templateId.value == "boxes" }
        fun walk(box: JGOBox): List<JGOBox> =
            listOf(box) + box.collectChildren(JGOExpressionContext.EMPTY, true, false).flatMap { walk(it) }
        val boxes = walk(scene.box)
        assertEquals(JGOBoxType.values().toSet(), boxes.map { it.boxType }.toSet())
        // Each layer, as it composes, binds its state to its box; the included scene's boxes too.
        val visual = boxes.filter { it.asVisual() != null }
        repeat(50) { if (visual.any { it.view == null }) Host.waitFor(100) }
        assertEquals(emptyList<JGOBox>(), visual.filter { it.view == null })
        val noLayer = setOf(JGOBoxType.HIDDENFIELD, JGOBoxType.PULL, JGOBoxType.SHAKE, JGOBoxType.SWIPE, JGOBoxType.TIMER, JGOBoxType.HW_BTN)
        assertEquals(JGOBoxType.values().toSet() - noLayer, visual.map { it.boxType }.toSet())

        // A text shadow follows each of its attributes.
        val text = boxes.first { it.boxType == JGOBoxType.TEXT } as JGOTextBox
        text.shadowY.setValue(4f)
        text.shadowRadius.setValue(2f)
        Host.waitFor(200)
        val shadow = (text.view as TextBoxComposeState).styleState.value!!
        assertEquals(listOf(4f, 2f), listOf(shadow.y, shadow.radius))
    }
}
