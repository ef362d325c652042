package com.calreren.start

import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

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
        @BeforeClass
        @JvmStatic
        fun startHost() {
            Host.start()
        }
    }

    @Test
    fun start() {
        val activity = Host.launch()
        var shots = 0
        for (step in System.getProperty("steps", "wait:3000;shot").split(';').map { it.trim() }) {
            println("> $step")
            val (verb, arg) = (step.split(':', limit = 2) + "").take(2)
            when (verb) {
                "wait" -> Host.waitFor(arg.toLong())
                "shot" -> File("target/start/screen-${++shots}.png").let { file ->
                    Host.png(activity, file)
                    println("screen ${file.absolutePath}:")
                    Host.texts(activity).forEach { println("  $it") }
                    Host.dialogTexts().forEach { println("  dialog: $it") }
                }
                "tap" -> Host.tap(activity, arg)
                "type" -> arg.split('=', limit = 2).let { (label, value) -> Host.type(activity, label, value) }
                "back" -> activity.onBackPressed()
                else -> error("unknown step: $step")
            }
            Host.waitFor(200)
        }
        println("requests served: ${Host.backend.requests}")
    }
}
