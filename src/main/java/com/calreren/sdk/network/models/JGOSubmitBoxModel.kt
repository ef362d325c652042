/*
 * Decoded submit button settings added to the inherited form field properties.
 */
package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the form submit button.
 */
@Serializable
class JGOSubmitBoxModel : JGOFormFieldBoxModel() {
    /**
     * The four actions are decoded with JGOActionModelSerializer instead of the default
     * serializer; requirePIN, submitUrl and submitTimeout are the JSON keys of the last three
     * properties.
     */
    @Serializable(with = JGOActionModelSerializer::class)
    var submitAction: JGOActionModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    var successAction: JGOActionModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    var errorAction: JGOActionModel? = null
    @Serializable(with = JGOActionModelSerializer::class)
    var timeoutAction: JGOActionModel? = null
    @SerialName("requirePIN")
    var requirePin: JGOValueModel? = null
    @SerialName("submitUrl")
    var url: JGOValueModel? = null
    @SerialName("submitTimeout")
    var timeout: JGOValueModel? = null
}
