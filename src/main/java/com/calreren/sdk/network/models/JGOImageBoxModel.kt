/*
 * Decoded image box settings; the img-prefixed JSON keys map onto longer property names.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model of the image box (zoomable or not).
 */
@Serializable
class JGOImageBoxModel : JGOAbstractBoxModel() {
    @SerialName("imgSrc")
    var imageSource: JGOValueModel? = null
    @SerialName("imgPosition")
    var imagePosition: JGOValueModel? = null
    @SerialName("imgSize")
    var imageSize: JGOValueModel? = null
    @SerialName("imgRepeat")
    var imageRepeat: JGOValueModel? = null
    var zoomable: JGOValueModel? = null
    /**
     * Unlike the other properties, these two are plain nullable integers read straight from JSON
     * numbers.
     */
    var naturalWidth: Int? = null
    var naturalHeight: Int? = null
}
