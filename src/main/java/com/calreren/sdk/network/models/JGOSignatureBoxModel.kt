/*
 * Decoded signature pad settings: minimum and maximum line widths, both null when absent from the
 * JSON.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the signature pad.
 */
@Serializable
class JGOSignatureBoxModel : JGOAbstractBoxModel() {
    var minLineWidth: JGOValueModel? = null
    var maxLineWidth: JGOValueModel? = null
}
