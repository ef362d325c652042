package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the loading spinner: only the common fields.
 */
@Serializable
class JGOLoadingBoxModel : JGOAbstractBoxModel()
