/*
 * Turns each notification from the source's notifier into a Unit emission to the subscriber, and
 * returns the observe2 handle so that cancelling it ends the forwarding.
 */
package com.calreren.sdk.box

import com.calreren.sdk.platform.JGOTargetPlatform
import com.calreren.sdk.util.Cancellable
import com.calreren.sdk.util.DataSource2
import com.calreren.sdk.util.Observer
import com.calreren.sdk.util.observe2
import com.calreren.sdk.box.SceneGlobals as JGOLogSink

class JGOPlatformGlobals(
    private val source: JGOLogSink,
    platform: JGOTargetPlatform,
) : DataSource2<Unit>() {
    override fun subscribe(observer: Observer<Unit>): Cancellable = source.notifier.observe2 {
        observer.observe(Unit)
    }
}
