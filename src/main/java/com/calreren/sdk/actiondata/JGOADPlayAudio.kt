/*
 * Plays an audio file through the player registered for the action's scene. It resolves the
 * filename parameter, then looks the file up in the eager file cache and then in bundled media. It
 * logs and returns if either the name or the path comes back null or blank. The scene's player
 * gets a sound handle lazily under its mutex, with volume set to 1 or 0 from the audio setting.
 * Playback then happens in a second locked section, which skips play if the handle is still null.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.network.JGOEagerFileCache
import com.calreren.sdk.util.withLock

internal class JGOADPlayAudio(val params: ActionParams) : Action {
    override suspend fun execute(context: SdkContext) {
        val filename = params.resolveEnum(Parameters.AUDIO_FILE_NAME).asString()
        if (filename.isNullOrBlank()) {
            context.logger.warn("JGOADPlayAudio", null) { "Missing audio filename parameter" }
            return
        }

        val sceneKey = params.box.params.scene
        // The eager cache is tried first, and bundled media is only consulted when fetchFile
        // returns null.
        val filePath = context.eagerFileCache.fetchFile(
            name = filename,
            scope = JGOEagerFileCache.Scope.AUDIO
        ) ?: context.bundledMedia.resolvePath(
            filename,
            JGOEagerFileCache.Scope.AUDIO,
        )

        if (filePath.isNullOrBlank()) {
            context.logger.error("JGOADPlayAudio", null) { "Skipping playback, not found in cache: $filename" }
            return
        }

        val audioPlayer = context.sceneAudioMonitor.playersByScene[sceneKey]
        // A missing play count defaults to 1, and a count of 0 skips playback entirely.
        val playCount = params.resolveEnum(Parameters.PLAY_COUNT).asInt() ?: 1
        if (audioPlayer != null && playCount != 0) {
            audioPlayer.mutex.withLock {
                if (!audioPlayer.destroyed && audioPlayer.soundHandle == null) {
                    audioPlayer.soundHandle = audioPlayer.soundPoolFactory.getContextProvider().apply {
                        setVolume(if (audioPlayer.audio.isAudioEnabled()) 1f else 0f)
                    }
                }
            }
            audioPlayer.mutex.withLock {
                audioPlayer.soundHandle?.play(playCount, filePath)
            }
        }
    }

    override fun toString(): String = buildString {
        append("PLAY_AUDIO")
        append(">filename=")
        append(params.resolveEnum(Parameters.AUDIO_FILE_NAME).asString())
        append(",playCount=")
        val playCount: Int = params.resolveEnum(Parameters.PLAY_COUNT).asInt() ?: 1
        // Negative counts print as loop, so -1 gives playCount=loop.
        append(if (playCount < 0) "loop" else playCount)
    }

    internal companion object {
    }

    enum class Parameters {
        AUDIO_FILE_NAME,
        PLAY_COUNT,
    }
}
