package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the pager box (carousel).
 */
@Serializable
class JGOPagerBoxModel : JGOAbstractBoxModel() {
    var transition: JGOValueModel? = null
    var loop: JGOValueModel? = null
}
