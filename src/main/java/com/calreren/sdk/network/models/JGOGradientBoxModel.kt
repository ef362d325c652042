package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the linear gradient box.
 */
@Serializable
class JGOGradientBoxModel : JGOBaseGradientBoxModel() {
    @SerialName("gradientAngle")
    var direction: JGOValueModel? = null
}
