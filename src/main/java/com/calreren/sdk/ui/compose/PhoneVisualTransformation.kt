package com.calreren.sdk.ui.compose

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlin.jvm.internal.Ref

/**
 * A VisualTransformation that attempts to format phone numbers.
 *
 * Formats US numbers like (123) 456-7890, and international numbers as +44 20 7890 1234
 *
 * The rules of formatting are described by Google in libphonenumber, which this class attempts to use.
 */
class PhoneVisualTransformation : VisualTransformation {

    /**
     * Shared instance state; filter() clears it first, so results from earlier input never leak
     * into later calls.
     */
    private val formatter: AsYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("US")

    // Maps cursor offsets between the raw input and the formatted number.
    private class PhoneOffsetMapping(
        val formatted: Ref.ObjectRef<String>,
        val original: AnnotatedString
    ) : OffsetMapping {

        // Recomputes the alignment on every call. Every original offset from 0 to original.length
        // is yielded, so the fallback applies only to offsets outside that range.
        override fun originalToTransformed(offset: Int): Int {
            val result = formatted.element.alignedWith(original.text)
            return result.firstOrNull { it.first == offset }?.second ?: original.length
        }

        // A transformed offset that no original offset maps to, such as a separator position,
        // falls back to the end of the original text.
        override fun transformedToOriginal(offset: Int): Int {
            val result = formatted.element.alignedWith(original.text)
            return result.firstOrNull { it.second == offset }?.first ?: original.length
        }
    }

    override fun filter(text: AnnotatedString): TransformedText {
        // as you type formatter doesn't clear its buffer, so clear it first.
        formatter.clear()

        // A Ref holds the result so the mapping reads the same string that is displayed.
        val formatted = Ref.ObjectRef<String>()
        formatted.element = ""
        // Each character goes through the formatter in order, and only the last result is kept;
        // empty input leaves "".
        text.forEach { c -> formatted.element = formatter.inputDigit(c) }
        return TransformedText(AnnotatedString(formatted.element), PhoneOffsetMapping(formatted, text))
    }

    companion object {
        // Pairs each offset in the original text with the matching offset in the formatted text.
        fun String.alignedWith(original: String): Sequence<Pair<Int, Int>> = sequence {
            val formatted = this@alignedWith
            var transformedIndex = 0
            for (originalIndex in original.indices) {
                // Searches only past the previous match, so repeated digits pair with successive
                // occurrences in order.
                val match = formatted.indexOf(original[originalIndex], transformedIndex)
                if (match >= 0) {
                    // If no match is found, the character reuses the previous transformed index
                    // and does not advance it.
                    transformedIndex = match
                }
                yield(originalIndex to transformedIndex)
                if (match >= 0) {
                    transformedIndex++
                }
            }
            // The cursor at the end of the input maps to the end of the formatted text. For
            // "123456" shown as "(123) 456", this yields
            // (0,1),(1,2),(2,3),(3,6),(4,7),(5,8),(6,9).
            yield(original.length to formatted.length)
        }
    }
}
