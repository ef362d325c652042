/*
 * Decoded text box settings: the text with its indent, alignment, transform, decoration and length
 * limit, plus markup, line and letter spacing and a shadow; markup and the four
 * textShadow-prefixed JSON keys map onto differently named properties.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the text box.
 */
@Serializable
class JGOTextBoxModel : JGOAbstractBoxModel() {
    var text: JGOValueModel? = null
    var textIndent: JGOValueModel? = null
    var textAlign: JGOValueModel? = null
    var textTransform: JGOValueModel? = null
    var textDecoration: JGOValueModel? = null
    var maxLength: JGOValueModel? = null
    @SerialName("markup")
    var markupSupport: JGOValueModel? = null
    var lineHeight: JGOValueModel? = null
    var letterSpacing: JGOValueModel? = null
    @SerialName("textShadowX")
    var shadowX: JGOValueModel? = null
    @SerialName("textShadowY")
    var shadowY: JGOValueModel? = null
    @SerialName("textShadowRadius")
    var shadowRadius: JGOValueModel? = null
    @SerialName("textShadowColor")
    var shadowColor: JGOValueModel? = null
}
