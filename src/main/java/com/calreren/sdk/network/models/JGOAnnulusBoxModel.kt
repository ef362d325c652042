/*
 * Holds the annulus box's settings as kotlinx.serialization decodes them; every property defaults
 * to null, so a key absent from the JSON leaves that property null.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the annulus (ring) box.
 */
@Serializable
class JGOAnnulusBoxModel : JGOAbstractBoxModel() {
    var animateChanges: JGOValueModel? = null
    var arc: JGOValueModel? = null
    var color: JGOValueModel? = null
    var endCapRounding: JGOValueModel? = null
    var radius: JGOValueModel? = null
    var startAngle: JGOValueModel? = null
    var startCapRounding: JGOValueModel? = null
    var thickness: JGOValueModel? = null
}
