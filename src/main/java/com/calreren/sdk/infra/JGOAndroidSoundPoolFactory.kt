/*
 * Plays sound files through one Android SoundPool per AndroidSoundPool instance. play loads each
 * path once, caches its sample id, then tries to start a stream. SoundPool returns stream id 0
 * while a sample is still loading, so play then subscribes to loadResults, which
 * SoundPoolLoadListener feeds with the sample ids of successful loads, and PlayCallback starts the
 * stream when the matching id arrives. Started stream ids are kept so that volume changes and stop
 * reach them.
 */
package com.calreren.sdk.infra

import android.media.AudioManager
import android.media.SoundPool
import com.calreren.sdk.util.Cancellable
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.OnceObserver
import kotlin.jvm.internal.Ref

internal class JGOAndroidSoundPoolFactory(
    private val timeSource: Clock,
    val logger: JGOLogger,
) : ContextProvider {

    /**
     * Each call builds a new pool with its own SoundPool.
     */
    override fun getContextProvider(): AndroidSoundPool = AndroidSoundPool()

    /**
     * Receives the loaded sample's id. It logs the load time, and plays only when the id is the
     * sample it is waiting for.
     */
    private inner class PlayCallback(
        private val sampleId: Int,
        private val pool: AndroidSoundPool,
        private val loops: Int,
        private val path: String,
        private val startTime: Long,
    ) : (Int) -> Unit {
        override fun invoke(loadedSampleId: Int) {
            val loadedSoundTimeMs = timeSource.currentTimeMillis() - startTime
            val loadTimeSeconds = loadedSoundTimeMs.toDouble() / 1000.0
            logger.info(
                tag = "SoundPool",
            ) {
                "Loaded sound in ${loadTimeSeconds}s ms: $path"
            }

            // loadResults carries the loads of every sample, so a load for another path must not
            // start this sound.
            if (sampleId == loadedSampleId) {
                pool.playStream(sampleId, loops)
            }
        }
    }

    inner class AndroidSoundPool : AudioPlayer {
        private var volume: Float = 1f
        val loadResults = ObservableSubject<Int>()

        private val soundIds = mutableMapOf<String, Int>()
        private val activeStreams = mutableListOf<Int>()

        /**
         * Up to 16 streams play at once on the music stream; the listener is attached right away,
         * so it is in place before any load is started.
         */
        private val pool = SoundPool(
            16,
            AudioManager.STREAM_MUSIC,
            0
        ).also { pool ->
            pool.setOnLoadCompleteListener(
                SoundPoolLoadListener(
                    pool,
                    this,
                )
            )
        }

        override fun play(loops: Int, path: String) {
            val soundId = soundIds.getOrPut(path) {
                val filePath = if (path.startsWith("file:")) {
                    path.removePrefix("file://").removePrefix("file:")
                } else {
                    null
                }
                pool.load(filePath ?: path, 1)
            }

            // A false result means the sample cannot play yet, so playback waits for its load to
            // be published.
            if (!playStream(soundId, loops)) {
                val playCallback = PlayCallback(
                    soundId, this, loops, path,
                    startTime = timeSource.currentTimeMillis(),
                )
                // Play the sound once its sample has finished loading; other samples' loads pass by.
                val fired = kotlinx.atomicfu.atomic(false)
                val subscription = Ref.ObjectRef<Cancellable?>()
                // The subscription is stored in the holder only after subscribe returns; the flag
                // and the holder are handed to OnceObserver together with the callback.
                val once = OnceObserver(fired, subscription) { playCallback(it as Int) }
                subscription.element = loadResults.subscribe { if (it == soundId) once.observe(it) }
            }
        }

        fun playStream(
            soundId: Int,
            loops: Int,
        ): Boolean {
            // SoundPool's loop value counts repeats after the first play, and -1 repeats forever.
            // Negative loops repeat forever; otherwise n becomes n-1 repeats so the sound plays n times.
            val modifiedPlayCount = if (loops < 0) { -1 } else { maxOf(loops - 1, 0) }

            val streamId = pool.play(soundId, volume, volume, 0, modifiedPlayCount, 1f)
            // Zero is SoundPool's failure value, returned for example while the sample has not
            // finished loading.
            if (streamId == 0) {
                return false
            }
            activeStreams.add(streamId)
            return true
        }

        override fun setVolume(volume: Float) {
            this.volume = volume
            // The stored volume applies to streams started later; streams already tracked are
            // updated here.
            activeStreams.forEach { streamId ->
                pool.setVolume(streamId, volume, volume)
            }
        }

        override fun stop() {
            // After the list is cleared, setVolume no longer reaches the stopped streams.
            activeStreams.forEach(pool::stop)
            activeStreams.clear()
        }

        override fun pause() {
            // autoPause and autoResume act on every stream of this pool, not only on the tracked
            // ones.
            pool.autoPause()
        }

        override fun resume() {
            pool.autoResume()
        }

        override fun destroy() {
            // After release this SoundPool can no longer load or play.
            pool.release()
        }
    }

    companion object
}
