/*
 * Measures text and font heights in dp for box layout by building Compose Paragraphs off-screen;
 * the BoxRenderer display calls do nothing. Each measuring method makes a fresh Density from the
 * context and turns any dp limit into pixels. It then lays out a Paragraph, divides the pixel
 * result by the density and rounds up. Fonts go through one font family resolver, whose loader
 * turns resource fonts into platform Typefaces using the API that suits the Android version.
 */
package com.calreren.sdk.ui.compose

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat
import com.calreren.sdk.android.ui.BoxRenderer
import com.calreren.sdk.box.DpSize
import com.calreren.sdk.box.JGOTextBox.TextParams
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.ui.compose.toAnnotatedString
import kotlin.math.ceil
import kotlin.math.min

/**
 * A text measurer using compose
 */
class AndroidTextMeasurer(
    private val context: Context
): BoxRenderer {

    /**
     * Builds the laid-out paragraph that the text measurements share. HTML text is first turned
     * into an AnnotatedString so its span styles reach the Paragraph, while plain text becomes an
     * AnnotatedString with no spans. Font lookups go through the class's fontFamilyResolver.
     */
    fun createParagraph(
        params: TextParams,
        density: Density,
        constraints: Constraints
    ): Paragraph {
        val str = if (params.isHtml) {
            params.text.toAnnotatedString()
        } else {
            AnnotatedString(params.text)
        }
        val style = params.toTextStyle()
        return Paragraph(
            text = str.text,
            style = style,
            constraints = constraints,
            density = density,
            fontFamilyResolver = fontFamilyResolver,
            spanStyles = str.spanStyles
        )
    }

    override fun createTextBox(
        params: TextParams,
        maxWidthDp: Float
    ): DpSize {
        val density = Density(context)
        // The dp limit becomes a pixel width limit, so 150dp at density 2 allows 300px before the
        // text wraps.
        val paragraph = createParagraph(
            params = params,
            density = density,
            constraints = Constraints(maxWidth = (maxWidthDp * density.density).toInt())
        )
        // Font size in pixels; the value is not used
        with(density) { params.font.size.sp.toPx() }
        // Width is the narrower of the laid-out and maximum intrinsic widths, rounded up in dp: the whole
        // text on one line where it fits. At density 2, with 181px unwrapped and 300px laid out, that gives
        // ceil(90.5) = 91dp.
        return DpSize(
            ceil(min(paragraph.width, paragraph.maxIntrinsicWidth) / density.density),
            ceil(paragraph.height / density.density)
        )
    }

    /**
     * An empty Constraints() leaves the width unbounded, so the text is not wrapped and
     * maxIntrinsicWidth is its full single-line width; 181px at density 2 gives 91dp.
     */
    override fun measureTextWidth(params: TextParams): Float {
        val density = Density(context)
        val paragraph = createParagraph(
            params = params,
            density = density,
            constraints = Constraints()
        )
        return ceil(paragraph.maxIntrinsicWidth / density.density)
    }

    /**
     * Gives the height of one line in this font in dp, whatever text is later shown; the 10000px
     * width limit leaves the short sample ample room.
     */
    override fun measureFontHeight(params: JGOFontParams): Float {
        val density = Density(context)
        // Sample text with ascenders and descenders
        return ceil(
            Paragraph(
                text = "AgpjZ",
                style = params.toFontTextStyle(),
                constraints = Constraints(maxWidth = ceil(10000f).toInt()),
                density = Density(context),
                fontFamilyResolver = fontFamilyResolver
            ).height / density.density
        )
    }

    /**
     * Fixed sizes in dp that ignore the context and the density.
     */
    override fun getRootBox(): DpSize = DpSize(44f, 44f)

    override fun createEmptyBox(): DpSize = DpSize(38f, 24f)

    /**
     * The display lifecycle calls do nothing here, because this renderer only measures.
     */
    override fun show() {}

    override fun reset() {}

    override fun dismiss() {}

    override fun clear() {}

    override fun release() {}

    /**
     * Resources.getFont(int) exists only from API 26, which is why FontLoader uses it only on
     * those versions.
     */
    object TypefaceResources {
        fun loadFont(context: Context, resourceId: Int): Typeface {
            return context.resources.getFont(resourceId)
        }
    }

    /**
     * Loads fonts for the resolver by resource id. Only ResourceFont is handled; any other Font
     * type throws IllegalArgumentException.
     */
    private class FontLoader(val context: Context) : Font.ResourceLoader {
        override fun load(font: Font): Typeface {
            when (font) {
                is ResourceFont -> {
                    return if (Build.VERSION.SDK_INT >= 26) {
                        TypefaceResources.loadFont(context, font.resId)
                    } else {
                        // ResourcesCompat.getFont returns a nullable Typeface, and checkNotNull
                        // turns a missing font into an IllegalStateException.
                        checkNotNull(ResourcesCompat.getFont(context, font.resId))
                    }
                }
                else -> throw IllegalArgumentException("Unknown font type: $font")
            }
        }
    }

    /**
     * Created once per measurer during construction, before any measuring method can run, and
     * passed to every Paragraph it builds.
     */
    private val fontFamilyResolver = createFontFamilyResolver(
        FontLoader(context),
        context,
    )

    companion object
}
