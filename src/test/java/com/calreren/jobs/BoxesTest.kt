package com.calreren.jobs

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.parsers.JGOExpressionContext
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
 * app's serializers and box factory into its box tree.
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
    fun aDeepLinkedSceneBuildsEveryBoxType() {
        val loaded = mutableListOf<JGOScene>()
        Host.sdk().activityState.sceneLoaded.observe2 { loaded += it }
        Host.launch("cher://open?sceneId=boxes")
        val scene = loaded.first { it.templateId.value == "boxes" }
        fun walk(box: JGOBox): List<JGOBox> =
            listOf(box) + box.collectChildren(JGOExpressionContext.EMPTY, true, false).flatMap { walk(it) }
        val types = walk(scene.box).map { it.boxType }.toSet()
        assertEquals(JGOBoxType.values().toSet(), types)
    }
}
