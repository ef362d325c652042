package com.calreren.sdk.util

import com.calreren.sdk.box.JGOSceneAudioPlayer

open class SubscriptionList {
    /**
     * Handles are kept in the order they were added.
     */
    val subscriptions = mutableListOf<Cancellable>()

    /**
     * Open so subclasses can change how observables are watched.
     */
    open fun subscribeObservable(observable: Observable, context: JGOSceneAudioPlayer.AudioPlayerContext) {
        addSubscription(observable.watch(context))
    }

    open fun subscribeSuspend(observable: ObservableSuspend, action: (Any?) -> Unit) {
        addSubscription(observable.watchSuspend(action))
    }

    fun addSubscription(sub: Cancellable) {
        subscriptions.add(sub)
    }

}
