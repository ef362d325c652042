/*
 * Decoded text input settings on top of the inherited form field properties; the JSON keys
 * password, maxLength, allowedChars and validators become isPassword and form-prefixed properties,
 * and any absent key leaves its property null.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the text input boxes (textfield, textarea).
 */
@Serializable
class JGOTextFieldBoxModel : JGOFormFieldBoxModel() {
    var placeholder: JGOValueModel? = null
    var placeholderColor: JGOValueModel? = null
    var keyboard: JGOValueModel? = null
    @SerialName("password")
    var isPassword: JGOValueModel? = null
    var capitalization: JGOValueModel? = null
    var contentType: JGOValueModel? = null
    var enterKeyHint: JGOValueModel? = null
    @SerialName("maxLength")
    var formMaxLength: JGOValueModel? = null
    @SerialName("allowedChars")
    var formAllowedChars: JGOValueModel? = null
    @SerialName("validators")
    var formValidators: JGOValueModel? = null
}
