/*
 * Holds the sound handle for one scene and keeps it in step with app state. The handle starts
 * null, so every callback does nothing until one is assigned. The volume is switched between full
 * and zero as the audio enabled state changes, under `mutex`. Playback pauses when the view stops
 * and resumes when it starts. All subscriptions go into the scene's list and end with it.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.AudioPlayer
import com.calreren.sdk.infra.ContextProvider
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.SubscriptionList
import com.calreren.sdk.util.withLock

class JGOSceneAudioPlayer(
    lifecycleEvents: AppCycleObservable,
    val audio: JGOAudio,
    val soundPoolFactory: ContextProvider,
    threads: DispatcherProvider,
    subscriptions: SubscriptionList
) {
    companion object
    /**
     * The dispatcher provider's lifecycle lock, also taken by `JGOSceneAudioMonitor` when it stops
     * or destroys the handle.
     */
    val mutex: Lockable = threads.lifecycle
    var soundHandle: AudioPlayer? = null
    var destroyed: Boolean = false

    init {
        subscriptions.subscribeSuspend(audio.enabledState) { enabled ->
            mutex.withLock {
                soundHandle?.apply {
                    // Muting sets the volume to zero rather than stopping, so playback position is
                    // kept.
                    setVolume(if (enabled) 1.0f else 0.0f)
                }
            }
        }

        subscriptions.subscribeObservable(
            observable = lifecycleEvents,
            action = object : AppCycleAdapter() {
                override fun onViewStopped() {
                    soundHandle?.pause()
                }

                override fun onViewStarted() {
                    soundHandle?.resume()
                }
            }
        )
    }
}
