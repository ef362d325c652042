/*
 * For each subscribable it receives, it subscribes the held player on a coroutine launched in the
 * manager's scope, so observe returns without waiting for the subscription.
 */
package com.calreren.sdk.util

import com.calreren.sdk.api.JGOAppCycleListener
import kotlinx.coroutines.launch

class AudioPlayerObserver(
    private val manager: CoroutineSubscriptionManager,
    private val player: JGOAppCycleListener
) : Observer<Subscribable<JGOAppCycleListener>> {

    override fun observe(data: Subscribable<JGOAppCycleListener>) {
        manager.scope.launch {
            data.subscribe(player)
        }
    }
}
