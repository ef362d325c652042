/*
 * Decoded video box settings: source, autoplay, loop, gravity and controls, each null when its
 * JSON key is absent.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the video box.
 */
@Serializable
class JGOVideoBoxModel : JGOAbstractBoxModel() {
    var source: JGOValueModel? = null
    var autoplay: JGOValueModel? = null
    var loop: JGOValueModel? = null
    var gravity: JGOValueModel? = null
    var controls: JGOValueModel? = null
}
