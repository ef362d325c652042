/*
 * Decoded flex container settings; direction, wrap, the three alignment properties and the three
 * gap properties each stay null when their JSON key is absent.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the flex box types (flex, nonscrollingflex).
 */
@Serializable
class JGOFlexBoxModel : JGOAbstractBoxModel() {
    var direction: JGOValueModel? = null
    var wrap: JGOValueModel? = null
    var justifyContent: JGOValueModel? = null
    var alignItems: JGOValueModel? = null
    var alignContent: JGOValueModel? = null
    var gap: JGOValueModel? = null
    var rowGap: JGOValueModel? = null
    var columnGap: JGOValueModel? = null
}
