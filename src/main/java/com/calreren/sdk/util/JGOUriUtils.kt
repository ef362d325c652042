/*
 * Returns a formatter that turns one key/value pair into an encoded "key=value" piece, or just the
 * encoded key when the value is null. spaceToPlus applies to both parts.
 */
package com.calreren.sdk.util

import io.ktor.http.encodeURLParameter

internal fun formUrlEncodeTo(spaceToPlus: Boolean): (Pair<String, String?>) -> CharSequence =
    { (key, value) ->
        buildString {
            this@buildString.append(key.encodeURLParameter(spaceToPlus))
            if (value != null) {
                this@buildString.append("=", value.toString().encodeURLParameter(spaceToPlus))
            }
        }
    }
