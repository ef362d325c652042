/*
 * Immediately calls onAllViewsStopped on each listener as it subscribes; no subscriber list is
 * kept.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.api.JGOAppCycleListener
import com.calreren.sdk.util.Subscribable

class AllViewsStoppedObserver : Subscribable<JGOAppCycleListener> {
    override fun subscribe(observer: JGOAppCycleListener) {
        observer.onAllViewsStopped()
    }
}
