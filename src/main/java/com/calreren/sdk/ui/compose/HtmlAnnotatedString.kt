/*
 * Parses HTML with Android's legacy-mode Html parser and rebuilds the result as a Compose
 * AnnotatedString: the plain text is copied whole, then each recognised span is added again as a
 * style or a string annotation over the same start and end offsets. Spans of any type not listed
 * in the when add nothing, so their formatting is lost.
 */
package com.calreren.sdk.ui.compose

import android.graphics.Typeface
import android.text.Html
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * Converts HTML markup to an [AnnotatedString]: bold, italic, underline, strike-through and colour
 * become span styles, and each link's target is kept as a "URL" string annotation over its text.
 */
internal fun String.toAnnotatedString(): AnnotatedString {
    val spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    // The builder starts from the Spanned's own string, so the offsets the Spanned reports index
    // the same characters in the AnnotatedString.
    return AnnotatedString.Builder(spanned.toString()).apply {
        // Asking for Any::class.java returns every span over the whole text, whatever its type;
        // the when below picks out the ones it knows.
        spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            when (span) {
                is StyleSpan -> when (span.style) {
                    // A StyleSpan with any style besides bold, italic or bold italic adds nothing.
                    Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                    Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                    Typeface.BOLD_ITALIC ->
                        addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
                }
                is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                is StrikethroughSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
                is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
                is URLSpan -> addStringAnnotation("URL", span.url, start, end)
            }
        }
    }.toAnnotatedString()
}
