/*
 * Decoded switch settings: thumb and track colours for the on and off states, added to the
 * inherited form field properties.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the switch.
 */
@Serializable
class JGOSwitchBoxModel : JGOFormFieldBoxModel() {
    var onThumbColor: JGOValueModel? = null
    var offThumbColor: JGOValueModel? = null
    var onTrackColor: JGOValueModel? = null
    var offTrackColor: JGOValueModel? = null
}
