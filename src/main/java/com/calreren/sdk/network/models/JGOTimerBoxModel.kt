package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import kotlinx.serialization.Serializable

/**
 * Model of the timer box: fires its action after duration, repeat times.
 */
@Serializable
class JGOTimerBoxModel : JGOAbstractBoxModel() {
    var duration: JGOValueModel? = null
    var repeat: JGOValueModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    var action: JGOActionModel? = null
}
