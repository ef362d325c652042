package com.calreren.sdk.box

import kotlinx.serialization.Serializable

/**
 * Base class for the saved state of box instances
 */
@Serializable
public sealed class JGOBoxInstanceState
