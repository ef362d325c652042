/*
 * Draws a TextBoxHost's text, either plain or converted from HTML, using the font, alignment,
 * colour and shadow held in its state. Any "URL" annotation in the text selects ClickableText,
 * which passes the tapped annotation's item to onLinkClick. Text without one uses plain Text. The
 * line height is turned into extra vertical padding, but that padding is applied only on the
 * clickable path.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.calreren.sdk.ui.TextBoxHost

@Composable
internal fun JGOTextLayer(viewModel: TextBoxHost) {
    val textState = rememberViewState(viewModel)

    if (textState.isVisible) {
        val textParams = textState.textParamsState.value
        if (textParams != null) {
            val density = LocalDensity.current
            // The font size is converted from sp to pixels with the current density, so it can be
            // compared with the line height.
            val fontSizePx = density.run {
                val textSize = textParams.font.size.sp
                textSize.toPx()
            }
            val lineHeight = textParams.lineHeight / 120 * fontSizePx
            // space the line height adds beyond the font size; only positive values count
            val verticalPadding = run {
                // For example, a 25px line height over a 20px font leaves 5px, which is converted
                // to dp. A line height at or below the font size falls back to 0.dp.
                val lineExtra = density.run { (lineHeight - fontSizePx).toFloat().toDp() }
                if (lineExtra > 0.dp) {
                    lineExtra
                } else {
                    null
                }
            } ?: 0.dp

            Box(
                modifier = textState.commonModifier(),
            ) {
                val text = if (textParams.isHtml) {
                    textParams.text.toAnnotatedString()
                } else {
                    AnnotatedString(textParams.text)
                }

                // The scan covers the whole string, from offset 0 to text.length, so a single link
                // anywhere makes the entire block clickable.
                val isClickable = text.getStringAnnotations("URL", 0, text.length).isNotEmpty()

                val alignment = textParams.align.toTextAlignment()

                when {
                    // when there's no clickable annotation, Text should be used
                    !isClickable -> {
                        // Plain Text receives no vertical padding, so its spacing can differ from
                        // that of clickable text.
                        Text(
                            text = text,
                            modifier = Modifier.align(alignment),
                            style = textParams.toTextStyle().copy(
                                color = textState.textColorState.value.toColorLong(),
                                shadow = textState.styleState.value?.toShadow(),
                            ),
                        )
                    }
                    else -> {
                        ClickableText(
                            text = text,
                            modifier = Modifier.padding(vertical = verticalPadding / 2).align(alignment),
                            style = textParams.toTextStyle().copy(
                                color = textState.textColorState.value.toColorLong(),
                                shadow = textState.styleState.value?.toShadow(),
                            ),
                        ) { offset ->
                            text.getStringAnnotations("URL", offset, offset)
                                .firstOrNull()
                                ?.run {
                                    // Only annotations covering the tapped offset are found, and
                                    // the first one wins. A tap outside every link does nothing.
                                    viewModel.onLinkClick(item)
                                }
                        }
                    }
                }
            }
        }
    }
}
