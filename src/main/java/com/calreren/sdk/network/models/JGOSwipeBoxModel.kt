package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import kotlinx.serialization.Serializable

/**
 * Model of the swipe box: the actions for a swipe to the left and to the right.
 */
@Serializable
class JGOSwipeBoxModel : JGOAbstractBoxModel() {
    @Serializable(with = JGOActionModelSerializer::class)
    @JvmField
    var leftAction: JGOActionModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    @JvmField
    var rightAction: JGOActionModel? = null
}
