/*
 * Runs when a sound finishes loading: it logs how long the load took and, if the loaded sample is
 * the one it was created for, starts playback with playCount.
 */
package com.calreren.sdk.infra

internal class SoundLoadedCallback(
    private val factory: JGOAndroidSoundPoolFactory,
    private val soundId: Int,
    private val pool: JGOAndroidSoundPoolFactory.AndroidSoundPool,
    private val playCount: Int,
    private val path: String,
    private val loadStart: Long,
) : (Int) -> Unit {
    override fun invoke(sampleId: Int) {
        factory.logger.logVerbose("JGOSoundPool") {
            "Loaded '$path' loaded in ${System.currentTimeMillis() - loadStart}ms"
        }

        // Loads of other samples on the same pool are ignored.
        if (sampleId == soundId) {
            pool.playStream(soundId, playCount)
        }
    }
}
