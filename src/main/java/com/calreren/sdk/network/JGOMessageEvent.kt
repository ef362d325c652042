package com.calreren.sdk.network

/**
 * A class that represents a message that was sent along the eventSource connection.
 * @property data The data/payload attached to this JGOMessageEvent.
 * @property type The type of this JGOMessageEvent.
 * @property lastEventId A string containing a unique ID for this JGOMessageEvent.
 */
data class JGOMessageEvent(val data: String, val type: String, val lastEventId: String?)
