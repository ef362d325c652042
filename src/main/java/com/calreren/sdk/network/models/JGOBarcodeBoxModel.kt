/*
 * Decoded barcode box settings: format, data, color and maxBrightness, each null when its JSON key
 * is absent.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the barcode box.
 */
@Serializable
class JGOBarcodeBoxModel : JGOAbstractBoxModel() {
    var format: JGOValueModel? = null
    var data: JGOValueModel? = null
    var color: JGOValueModel? = null
    var maxBrightness: JGOValueModel? = null
}
