/*
 * Colour-stop properties shared by the linear and radial gradient models; each @SerialName maps a
 * gradient-prefixed JSON key onto a shorter property name, and an absent key leaves the property
 * null.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Base of the gradient models: the two colour stops.
 */
@Serializable
abstract class JGOBaseGradientBoxModel : JGOAbstractBoxModel() {
    @SerialName("gradientStartColor")
    var startColor: JGOValueModel? = null
    @SerialName("gradientStartOpacity")
    var startOpacity: JGOValueModel? = null
    @SerialName("gradientEndColor")
    var endColor: JGOValueModel? = null
    @SerialName("gradientEndOpacity")
    var endOpacity: JGOValueModel? = null
}
