/*
 * Decoded PDF box settings: documentUri, continuous and orientation, each null when its JSON key
 * is absent.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the PDF box.
 */
@Serializable
class JGOPDFBoxModel : JGOAbstractBoxModel() {
    var documentUri: JGOValueModel? = null
    var continuous: JGOValueModel? = null
    var orientation: JGOValueModel? = null
}
