package com.calreren.sdk.integration.acuant

/**
 * Represents a document image returned by Acuant.
 *
 * @param uri the source URI for the Acuant image
 * @param sharpness rates the  image blurriness, with larger values being sharper
 * @param glare rates the glare of the image, with larger values being less glare
 */
public data class JGOAcuantImage(
    val uri: String?,
    val sharpness: Int,
    val glare: Int
)
