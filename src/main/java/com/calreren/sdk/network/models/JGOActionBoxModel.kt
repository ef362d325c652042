package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import kotlinx.serialization.Serializable

/**
 * Model of the action boxes (pull, shake, hardwarebutton): the one action they run.
 */
@Serializable
class JGOActionBoxModel : JGOAbstractBoxModel() {
    @Serializable(with = JGOActionModelSerializer::class)
    @JvmField
    var action: JGOActionModel? = null
}
