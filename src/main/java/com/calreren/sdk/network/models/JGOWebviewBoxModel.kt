/*
 * Decoded web view settings: the includeUrl JSON key becomes url, next to requestMethod,
 * requestHeaders and postData, all optional.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the web view box.
 */
@Serializable
class JGOWebviewBoxModel : JGOAbstractBoxModel() {
    @SerialName("includeUrl")
    var url: JGOValueModel? = null
    var requestMethod: JGOValueModel? = null
    var requestHeaders: JGOValueModel? = null
    var postData: JGOValueModel? = null
}
