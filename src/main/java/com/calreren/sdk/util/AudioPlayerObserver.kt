package com.calreren.sdk.util

import com.calreren.sdk.box.JGOSceneAudioPlayer
import kotlinx.coroutines.launch

class AudioPlayerObserver(
    private val manager: CoroutineSubscriptionManager,
    private val player: JGOSceneAudioPlayer.AudioPlayerContext
) : Observer<Subscribable<JGOSceneAudioPlayer.AudioPlayerContext>> {

    override fun observe(data: Subscribable<JGOSceneAudioPlayer.AudioPlayerContext>) {
        // Subscribes asynchronously in manager's scope. player is not yet subscribed when observe
        // returns, and the inner Cancellable is dropped.
        manager.scope.launch {
            data.subscribe(player)
        }
    }
}
