package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the plain box types (box, nonscrollingbox): only the common fields.
 */
@Serializable
class JGOLayoutBoxModel : JGOAbstractBoxModel()
