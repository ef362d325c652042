package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the include box: the included scene, its content id and its params.
 */
@Serializable
class JGOIncludeBoxModel : JGOAbstractBoxModel() {
    var include: JGOValueModel? = null
    @SerialName("includeContentId")
    var contentId: JGOValueModel? = null
    @SerialName("includeParams")
    var params: JGOValueModel? = null
}
