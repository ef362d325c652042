/*
 * Lists the screen transition styles with their serialized camelCase names, a mirror-image reverse
 * for each style, and a lenient text parser. parse accepts both camelCase and snake_case
 * spellings, strips one pair of surrounding double quotes, and returns null for null, blank or
 * unknown text.
 */
package com.calreren.sdk.box.params

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class JGOTransition {
    @SerialName("fade") FADE,
    @SerialName("slideLeft") SLIDE_LEFT,
    @SerialName("slideRight") SLIDE_RIGHT,
    @SerialName("slideUp") SLIDE_UP,
    @SerialName("slideDown") SLIDE_DOWN,
    @SerialName("flipLeft") FLIP_LEFT,
    @SerialName("flipRight") FLIP_RIGHT,
    @SerialName("flipUp") FLIP_UP,
    @SerialName("flipDown") FLIP_DOWN;

    /**
     * FADE is its own reverse, and every other style maps to its opposite on the same axis, so
     * reverse().reverse() gives back the original.
     */
    fun reverse(): JGOTransition {
        return when (this) {
            FADE -> FADE
            SLIDE_LEFT -> SLIDE_RIGHT
            SLIDE_RIGHT -> SLIDE_LEFT
            SLIDE_UP -> SLIDE_DOWN
            SLIDE_DOWN -> SLIDE_UP
            FLIP_LEFT -> FLIP_RIGHT
            FLIP_RIGHT -> FLIP_LEFT
            FLIP_UP -> FLIP_DOWN
            FLIP_DOWN -> FLIP_UP
        }
    }

    companion object {
        private val mTransitionMappings = mapOf(
            "fade" to FADE,
            "slide_left" to SLIDE_LEFT,
            "slideLeft" to SLIDE_LEFT,
            "slide_right" to SLIDE_RIGHT,
            "slideRight" to SLIDE_RIGHT,
            "slide_up" to SLIDE_UP,
            "slideUp" to SLIDE_UP,
            "slide_down" to SLIDE_DOWN,
            "slideDown" to SLIDE_DOWN,
            "flip_down" to FLIP_DOWN,
            "flipDown" to FLIP_DOWN,
            "flip_left" to FLIP_LEFT,
            "flipLeft" to FLIP_LEFT,
            "flip_right" to FLIP_RIGHT,
            "flipRight" to FLIP_RIGHT,
            "flip_up" to FLIP_UP,
            "flipUp" to FLIP_UP,
        )

        fun parse(string: String?): JGOTransition? {
            if(string.isNullOrBlank()) {
                return null
            }

            var value = string
            // Removes one pair of enclosing quotes, so "\"slideUp\"" parses as SLIDE_UP. The
            // length check stops a lone quote character from counting as both ends.
            if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length - 1)
            }

            // The lookup is case-sensitive and exact, so "Fade" or "slide-left" gives null.
            return mTransitionMappings[value]
        }
    }
}
