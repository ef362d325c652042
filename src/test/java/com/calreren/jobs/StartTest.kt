/*
 * The first test clears the recorded requests, launches the app and checks both the home text and
 * that the startup request came before the home scene's. The second decodes a cached file list
 * whose entry holds an object.
 */
package com.calreren.jobs

import app.serialization.JGOStartupCacheSerializer
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/** Job 1: Application -> SDK -> MainActivity -> /v2/startup -> the home scene on the screen. */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    @Test
    fun theLauncherActivityShowsTheHomeSceneFromTheBackend() {
        Host.backend.requests.clear()
        val activity = Host.launch()
        assertTrue(Host.texts(activity).any { it.contains("Welcome to Example Club") })
        val requests = Host.backend.requests.toList()
        // indexOf gives -1 when a path is missing, which fails either bound; with [/v2/startup,
        // /v2/scene/home] the check is 0 in 0 until 1.
        assertTrue(requests.toString(), requests.indexOf("/v2/startup") in 0 until requests.indexOf("/v2/scene/home"))
    }

    @Test
    fun aStartupFileListWithANestedValueReadsAsEmpty() {
        // The literal is a JSON string whose content is {"a.mp3":{"v":1}}; the nested object makes
        // the list read as empty rather than throw.
        val files = JGOJsonSerialization.json.decodeFromString(JGOStartupCacheSerializer, "\"{\\\"a.mp3\\\":{\\\"v\\\":1}}\"")
        assertTrue(files.isEmpty())
    }
}
