/*
 * Enumerates three orientation values, serialized through JGOOrientationTypeSerializer.
 */
package com.calreren.sdk.box.params

import kotlinx.serialization.Serializable
import app.serialization.JGOOrientationTypeSerializer

@Serializable(with = JGOOrientationTypeSerializer::class)
enum class JGOOrientationType {
    PORTRAIT,

    LANDSCAPE,

    ANY;
}
