/*
 * Maps configuration names to character predicates, each with a readable label. parse turns a name
 * into one of the shared singleton classes, or turns a bracketed literal such as "[abc]" into a
 * Custom set. matches tests a single character, and describe gives text suited to a message about
 * which characters are allowed. All built-in classes except Visible also require the character to
 * be printable ASCII, so letters and digits outside that range never count.
 */
package com.calreren.sdk.util

// Printable ASCII range, space included
private fun Char.isAsciiVisible(): Boolean = this >= ' ' && this < '\u007F'

abstract class CharacterClass {
    abstract fun matches(c: Char): Boolean

    /** Describes the class of characters present. ex: "upper-case letters", "visible characters", "special characters"
     */
    abstract fun describe(): String

    companion object {
        /**
         * Matching is case-sensitive, so "Upper" is not a known name and, having no brackets,
         * gives null.
         */
        fun parse(value: String): CharacterClass? {
            return when (value) {
                "unicode" -> Visible
                "upper" -> UpperCase
                "lower" -> LowerCase
                "digits" -> Digits
                "ascii-printable" -> AsciiPrintable
                "special" -> Special
                else -> {
                    // The brackets are stripped and the rest is the literal character set, e.g.
                    // "[abc]" gives pattern "abc", while "[]" gives an empty set that matches
                    // nothing.
                    if (value.startsWith("[") && value.endsWith("]")) {
                        Custom(value.substring(1, value.length - 1))
                    } else {
                        null
                    }
                }
            }
        }
    }

    object UpperCase : CharacterClass() {
        /**
         * isUpperCase alone would accept capitals such as 'É'; the ASCII check narrows this to 'A'
         * through 'Z'.
         */
        override fun matches(c: Char) = c.isUpperCase() && c.isAsciiVisible()
        override fun describe() = "upper-case letters"
    }

    object LowerCase : CharacterClass() {
        override fun matches(c: Char) = c.isLowerCase() && c.isAsciiVisible()
        override fun describe() = "lower-case letters"
    }

    object Visible : CharacterClass() {
        /**
         * Accepts every character with no range check, including control characters and
         * whitespace.
         */
        override fun matches(c: Char) = true
        override fun describe() = "visible characters"
    }

    object Digits : CharacterClass() {
        override fun matches(c: Char) = c.isDigit() && c.isAsciiVisible()
        override fun describe() = "numbers"
    }

    object AsciiPrintable : CharacterClass() {
        override fun matches(c: Char) = c.isAsciiVisible()
        override fun describe() = "letters, numbers, special characters, or space"
    }

    object Special : CharacterClass() {
        /**
         * Within printable ASCII this leaves punctuation and symbols: '#' matches, while ' ' fails
         * the whitespace test and 'a' fails the letter test.
         */
        override fun matches(c: Char) = !c.isLetterOrDigit() && !c.isWhitespace() && c.isAsciiVisible()
        override fun describe() = "special characters"
    }

    class Custom(val pattern: String) : CharacterClass() {
        override fun matches(c: Char) = pattern.contains(c)
        override fun describe(): String {
            // e.g. pattern "ab c" is described as "abc or space": spaces are dropped from the
            // listed characters and named once at the end.
            return if (pattern.contains(' ')) {
                "${pattern.filter { it != ' ' }} or space"
            } else {
                pattern
            }
        }
    }
}
