/*
 * Adds the radial centre and radius to the inherited colour stops, read from gradient-prefixed
 * JSON keys; absent keys leave them null.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the radial gradient box.
 */
@Serializable
class JGORadialGradientBoxModel : JGOBaseGradientBoxModel() {
    @SerialName("gradientStartX")
    var startX: JGOValueModel? = null
    @SerialName("gradientStartY")
    var startY: JGOValueModel? = null
    @SerialName("gradientRadius")
    var radius: JGOValueModel? = null
}
