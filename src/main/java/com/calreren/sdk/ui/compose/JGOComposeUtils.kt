/*
 * Turns an SDK box's state and parameter objects into Compose modifiers and text styles. The main
 * path is commonModifier: it places the box from its absolute or relative dimensions, then stacks
 * a debug outline, shadow, borders or clip, opacity, background, click handling and safe-area
 * padding in a fixed order. It reads the state through the private alias properties near the end
 * of the file. Conversion helpers map SDK colours, alignments, weights, shadows and text
 * parameters to Compose types, and toFontTextStyle picks a font through the SDK font loader, with
 * a fallback by category. autofill registers one node in the autofill tree and requests or cancels
 * autofill as focus changes.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import com.calreren.sdk.box.JGOBox
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.calreren.sdk.assets.JGOAndroidFontLoader
import com.calreren.sdk.assets.JGOFontCategory
import com.calreren.sdk.assets.JGOFontDescriptor as JGOFontId
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.ShadowParams as JGOShadow
import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.Corners as RoundedCorners
import com.calreren.sdk.infra.SdkDelegate as Infrastructure
import com.calreren.sdk.ui.JGODimension as Dimension
import com.calreren.sdk.ui.Layout as Dimensions
import com.calreren.sdk.ui.BorderParams as Insets
import com.calreren.sdk.ui.Edges as Margins
import com.calreren.sdk.ui.JGOLayoutGravity
import com.calreren.sdk.util.Color2 as JGOColor

import kotlin.math.roundToInt

/**
 * Each modifier wraps the ones after it, so the order matters. The size is fixed first, then
 * shadow, then the border or clip, then alpha and background, so background and content are
 * clipped and faded together, and the safe-area padding comes last so only the content is inset.
 * addClick only gates the safe-area padding and its outline; the click handler depends on
 * touchable alone.
 */
@Composable
internal fun BaseComposeState<*>.commonModifier(
    addClick: Boolean = true,
    alwaysClip: Boolean = true,
): Modifier {
    // The same shape feeds both the shadow and the clip, so the shadow follows the rounded outline
    // the content is cut to.
    val shape = roundedCorners.value.run {
        RoundedCornerShape(
            topStart = topLeft.dp,
            topEnd = topRight.dp,
            bottomEnd = bottomRight.dp,
            bottomStart = bottomLeft.dp,
        )
    }
    // With no dimensions the zero offset leaves the box's size and position to its parent.
    return when (val dimensions = dimensions) {
        is Dimensions.AbsoluteLayout -> Modifier
            .wrapContentSize(Alignment.TopStart, unbounded = true)
            .let {
                // Padding can't be negative, so negative positions become an offset
                if (dimensions.x < 0.0f || dimensions.y < 0.0f) {
                    // Offset moves the box without changing its measured size, and both axes use
                    // it even when only one is negative. For example, x = -10 and y = 20 give
                    // offset(-10dp, 20dp).
                    it.offset(dimensions.x.dp, dimensions.y.dp)
                } else {
                    // Because wrapContentSize is unbounded and anchored top-start, padding of x
                    // and y places the box at that point from the parent's top-left.
                    // absolutePadding ignores layout direction, so x stays measured from the left
                    // in right-to-left layouts.
                    it.absolutePadding(left = dimensions.x.dp, top = dimensions.y.dp)
                }
            }
            .requiredSize(dimensions.width.dp, dimensions.height.dp)
        is Dimensions.RelativeLayout -> Modifier
            // A keyword position (center, right, middle, bottom) is a gravity: the box is aligned
            // within its parent's width or height, its margins kept around it.
            .let { if (dimensions.horizontal != JGOLayoutGravity.START) it.fillMaxWidth() else it }
            .let { if (dimensions.vertical != JGOLayoutGravity.START) it.fillMaxHeight() else it }
            // A 100% (Auto) side fills the parent, so it needs the parent's bounded constraints.
            .wrapContentSize(
                BiasAlignment(dimensions.horizontal.bias, dimensions.vertical.bias),
                unbounded = dimensions.width !is Dimension.Auto && dimensions.height !is Dimension.Auto,
            )
            .let {
                // The same rule as the absolute case: with a negative left or top, those two
                // margins shift the box by offset, while right and bottom stay as padding.
                val margins = dimensions.margins
                if (margins.left < 0.0f || margins.top < 0.0f) {
                    it.offset(margins.left.dp, margins.top.dp)
                        .absolutePadding(right = margins.right.dp, bottom = margins.bottom.dp)
                } else {
                    // Margins are padding around the box, so they add to its outer size and keep
                    // the gravity alignment spaced from the parent's edges.
                    it.absolutePadding(
                        left = margins.left.dp,
                        top = margins.top.dp,
                        right = margins.right.dp,
                        bottom = margins.bottom.dp,
                    )
                }
            }
            .let {
                // fillMaxWidth comes after the margin padding, so it fills what the margins leave.
                // For example, a 300dp parent with 10dp left and 20dp right margins gives a 270dp
                // box.
                when (val width = dimensions.width) {
                    Dimension.Auto -> it.fillMaxWidth()
                    is Dimension.Fixed -> it.requiredWidth(width.value.dp)
                }
            }
            .let {
                // Height follows the same rule as width: Auto fills the parent height left after
                // the top and bottom margins, and Fixed forces the given height.
                when (val height = dimensions.height) {
                    Dimension.Auto -> it.fillMaxHeight()
                    is Dimension.Fixed -> it.requiredHeight(height.value.dp)
                }
            }
        null -> Modifier.offset(0.dp, 0.dp)
    }
        .let {
            // The debug flag comes from the SDK-wide scene store, so it switches the outline on or
            // off for every box at once.
            if (box.isDebugEnabled()) {
                val density = LocalDensity.current
                // Dashed outline around the box
                it.drawWithContent {
                    // Content is drawn first so the dashed rectangle sits on top of it. The stroke
                    // width of density.density pixels is one dp, dashed 10px on and 10px off.
                    drawContent()
                    drawRect(
                        color = Color.Red,
                        style = Stroke(
                            width = density.density,
                            pathEffect = PathEffect.dashPathEffect(
                                intervals = floatArrayOf(10f, 10f)
                            )
                        )
                    )
                }
            } else {
                it
            }
        }
        .shadow(
            elevation = elevation.value.toFloat().dp,
            shape = shape,
        )
        .then(
            run {
                // Border settings whose four widths are all zero become null, so the box falls
                // through to the clip branch as if it had no border.
                val borderWidths = border.value?.takeIf {
                    it.left > 0.0f || it.top > 0.0f || it.right > 0.0f || it.bottom > 0.0f
                }
                when {
                    // A border takes the first branch, so such a box is never clipped here, even
                    // with alwaysClip or rounded corners.
                    borderWidths != null -> Modifier.borders(
                        borderWidths,
                        dimensions is Dimensions.AbsoluteLayout,
                        roundedCorners.value,
                        opacity.value,
                    )
                    // Clips when the caller asks for it always, or when any corner has a positive
                    // radius.
                    alwaysClip || roundedCorners.value.run {
                        topLeft > 0.0f || topRight > 0.0f || bottomLeft > 0.0f || bottomRight > 0.0f
                    } -> Modifier.clip(shape)
                    else -> Modifier
                }
            }
        )
        .alpha(opacity.value.toFloat())
        .background(background.value.toColorLong())
        .let {
            // The ripple is bounded to the box and tinted with elementTouchColor. The interaction
            // source is remembered so it survives recomposition, and the accessibility label, when
            // present, describes the click action.
            if (touchable.value) {
                it.clickable(
                    indication = ripple(
                        bounded = true,
                        color = elementTouchColor.toColorLong()
                    ),
                    interactionSource = remember { MutableInteractionSource() },
                    onClickLabel = accessibilityTraits.value?.label,
                    onClick = {
                        onClick()
                    }
                )
            } else {
                it
            }
        }
        .let { modifier ->
            if (!addClick) return@let modifier
            // Without dimensions there is no safe area, so neither its padding nor its outline is
            // added.
            val currentDimensions = dimensions ?: return@let modifier
            var result = modifier
            // A visible box also gets a blue outline of its safe area.
            if (visible.value) {
                // Keyed on the dimensions, the lambda is rebuilt only when they change, not on
                // every recomposition.
                val drawSafeArea = remember<DrawScope.() -> Unit>(currentDimensions) {
                    {
                        val safeArea = currentDimensions.safeArea
                        // The rectangle is the box inset by the safe area. For example, a
                        // 100dp-wide box with a 10dp left and 5dp right safe area gives an
                        // 85dp-wide rectangle starting 10dp in.
                        drawRect(
                            color = Color.Blue,
                            topLeft = Offset(safeArea.left.dp.toPx(), safeArea.top.dp.toPx()),
                            size = Size(
                                size.width - (safeArea.left + safeArea.right).dp.toPx(),
                                size.height - (safeArea.top + safeArea.bottom).dp.toPx(),
                            ),
                            style = Stroke(width = 1.0f),
                        )
                    }
                }
                result = result.drawBehind(drawSafeArea)
            }
            // The padding comes after the background, so the background covers the whole box while
            // the content is inset by the safe area.
            result.padding(currentDimensions.safeArea.toPaddingValues())
        }
        .let { modifier ->
            if (visible.value) {
                // A visible box also gets a one-pixel green outline of its full bounds, drawn
                // behind the content.
                modifier.drawBehind {
                    drawRect(color = Color.Green, style = Stroke(width = 1.0f))
                }
            } else {
                modifier
            }
        }
}

/**
 * Draws each side as a straight line whose stroke is centred half its width inside the edge, so
 * the whole stroke stays within the box. The opacity is multiplied into the line colour because
 * this modifier sits before alpha in commonModifier's chain, where the alpha layer does not reach
 * it. Only the widths, the colour and isAbsolute affect the result.
 */
@Composable
internal fun Modifier.borders(
    border: Insets,
    isAbsolute: Boolean,
    roundedCorners: RoundedCorners,
    opacity: Double,
): Modifier {
    // All the inputs are keys, so a change to any of them rebuilds the draw lambda.
    val drawBorders = remember<DrawScope.() -> Unit>(border, isAbsolute, roundedCorners, opacity) {
        {
            // One colour serves all four sides: the first side colour that is set.
            val color = border.color.toColorLongWithAlpha(opacity)
            val left = border.left.dp.toPx()
            val top = border.top.dp.toPx()
            val right = border.right.dp.toPx()
            val bottom = border.bottom.dp.toPx()
            if (left > 0.0f) {
                // A line at x = left / 2 with stroke width left covers 0 to left. For example, 4px
                // gives a line at x = 2 spanning 0 to 4.
                drawLine(color, Offset(left / 2, 0.0f), Offset(left / 2, size.height), left)
            }
            if (top > 0.0f) {
                drawLine(color, Offset(0.0f, top / 2), Offset(size.width, top / 2), top)
            }
            if (right > 0.0f) {
                // Mirrors the left side: centred at width minus half the stroke, so the stroke
                // ends exactly at the right edge.
                drawLine(
                    color,
                    Offset(size.width - right / 2, 0.0f),
                    Offset(size.width - right / 2, size.height),
                    right
                )
            }
            if (bottom > 0.0f) {
                // Mirrors the top side: centred half the stroke width above the bottom edge.
                drawLine(
                    color,
                    Offset(0.0f, size.height - bottom / 2),
                    Offset(size.width, size.height - bottom / 2),
                    bottom
                )
            }
        }
    }
    return drawBehind(drawBorders).let {
        // Only boxes that aren't absolutely positioned are inset by the border widths
        if (isAbsolute) {
            it
        } else {
            // The padding keeps content off the border lines. Absolutely placed boxes keep their
            // full area, and their content can overlap the border.
            it.padding(
                start = border.left.dp,
                top = border.top.dp,
                end = border.right.dp,
                bottom = border.bottom.dp
            )
        }
    }
}

/**
 * Maps each of the nine positions to the matching Compose alignment. Start and End follow the
 * layout direction, so left and right swap in right-to-left layouts.
 */
internal fun JGOImageBox.ImagePosition.toAlignment() = when (this) {
    JGOImageBox.ImagePosition.TOP_LEFT -> Alignment.TopStart
    JGOImageBox.ImagePosition.TOP -> Alignment.TopCenter
    JGOImageBox.ImagePosition.TOP_RIGHT -> Alignment.TopEnd
    JGOImageBox.ImagePosition.LEFT -> Alignment.CenterStart
    JGOImageBox.ImagePosition.CENTER -> Alignment.Center
    JGOImageBox.ImagePosition.RIGHT -> Alignment.CenterEnd
    JGOImageBox.ImagePosition.BOTTOM_LEFT -> Alignment.BottomStart
    JGOImageBox.ImagePosition.BOTTOM -> Alignment.BottomCenter
    JGOImageBox.ImagePosition.BOTTOM_RIGHT -> Alignment.BottomEnd
}

/**
 * Channels are integers from 0 to 255, passed straight through to Compose.
 */
internal fun JGOColor.toColorLong() =
    Color(red = r, green = g, blue = b, alpha = a)

internal fun JGOColor.toColorLongWithAlpha(alphaMultiplier: Double): Color {
    // For example, alpha 128 with a 0.5 multiplier gives 128 / 255 × 0.5 ≈ 0.251, and × 255 that
    // rounds to 64. The coercion keeps a multiplier above 1 or below 0 within 0 to 255.
    val multiplier = (a / 255.0) * alphaMultiplier
    return Color(
        red = r,
        green = g,
        blue = b,
        alpha = (multiplier * 255.0).roundToInt().coerceIn(0, 255)
    )
}

/**
 * Text alignment becomes a box alignment that is always vertically centred and only varies
 * horizontally.
 */
internal fun JGOTextBox.TextAlign.toTextAlignment() = when (this) {
    JGOTextBox.TextAlign.LEFT -> Alignment.CenterStart
    JGOTextBox.TextAlign.RIGHT -> Alignment.CenterEnd
    JGOTextBox.TextAlign.CENTER -> Alignment.Center
}

@Composable
internal fun JGOShadow.toShadow(): Shadow {
    // Shadow takes pixel values, so the dp offsets and blur radius are converted with the current
    // density.
    val density = LocalDensity.current
    return with(density) {
        Shadow(
            color = color.toColorLong(),
            offset = Offset(offsetX.dp.toPx(), offsetY.dp.toPx()),
            blurRadius = blurRadius.dp.toPx()
        )
    }
}

/**
 * One-to-one mapping onto the nine standard Compose weights.
 */
internal fun JGOFontParams.FontWeight.toFontWeight() = when (this) {
    JGOFontParams.FontWeight.THIN -> FontWeight.Thin
    JGOFontParams.FontWeight.EXTRA_LIGHT -> FontWeight.ExtraLight
    JGOFontParams.FontWeight.LIGHT -> FontWeight.Light
    JGOFontParams.FontWeight.NORMAL -> FontWeight.Normal
    JGOFontParams.FontWeight.MEDIUM -> FontWeight.Medium
    JGOFontParams.FontWeight.SEMI_BOLD -> FontWeight.SemiBold
    JGOFontParams.FontWeight.BOLD -> FontWeight.Bold
    JGOFontParams.FontWeight.EXTRA_BOLD -> FontWeight.ExtraBold
    JGOFontParams.FontWeight.BLACK -> FontWeight.Black
}

/**
 * Unlike absolutePadding, start and end follow the layout direction, so left and right swap in
 * right-to-left layouts.
 */
internal fun Margins.toPaddingValues() = PaddingValues(
    start = left.dp,
    top = top.dp,
    end = right.dp,
    bottom = bottom.dp,
)

/**
 * Spacing values are hundredths of an em. For example, a character spacing of 10 gives 0.1em, and
 * a line spacing of 120 gives 1.2em.
 */
internal fun JGOTextBox.TextParams.toTextStyle(): TextStyle {
    val fontStyle = font.toFontTextStyle()
    return fontStyle.copy(
        letterSpacing = (characterSpacing / 100.0).em,
        lineHeight = (lineSpacing / 100.0).em,
        textDecoration = when (textDecoration) {
            JGOTextBox.TextDecoration.NONE -> TextDecoration.None
            JGOTextBox.TextDecoration.UNDERLINE -> TextDecoration.Underline
            JGOTextBox.TextDecoration.OVERLINE -> TextDecoration.None
            JGOTextBox.TextDecoration.LINE_THROUGH -> TextDecoration.LineThrough
        },
        textAlign = when (alignment) {
            JGOTextBox.TextAlign.LEFT -> TextAlign.Left
            JGOTextBox.TextAlign.CENTER -> TextAlign.Center
            JGOTextBox.TextAlign.RIGHT -> TextAlign.Right
        },
        color = textColor.toColorLong()
    )
}

/**
 * Picks the first fallback id that the loader both lists as available and holds a cached typeface
 * for. Otherwise it picks the first id of a known category, or builds a descriptor from the first
 * font name. In those cases the family is the loader's fallback family for the id's category.
 * Weight and italic in the result come from the chosen descriptor.
 */
internal fun JGOFontParams.toFontTextStyle(): TextStyle {
    val loader = Infrastructure.current().fontLoader as JGOAndroidFontLoader
    val (chosenFont, fontFamily) = fontFallbackIds
        .mapNotNull { fontId ->
            if (fontId in loader.availableFonts) {
                // A font that is listed as available but has no cached typeface is skipped, like
                // an unavailable one.
                loader.cachedTypefaces[fontId.uniqueId]?.let { Pair(fontId, it) }
            } else {
                null
            }
        }
        .firstOrNull()
        ?: run {
            // Prefer a font of a known category, else build one from the first font name
            val font = fontFallbackIds
                .firstOrNull { JGOFontCategory.from(it.uniqueId) != JGOFontCategory.UNKNOWN }
                ?: run {
                    val fontName = fontNames.firstOrNull()
                    val parsedFont = fontName?.let { JGOFontId.from(it) }
                    // A weight parsed from the name wins unless it is NORMAL, in which case the
                    // parameters' own weight is used.
                    val weight =
                        parsedFont?.weight?.takeIf { it != JGOFontParams.FontWeight.NORMAL }
                            ?: fontWeight
                    // The text is italic if either the parsed name or the parameters' style says
                    // so.
                    val italic =
                        (parsedFont != null && parsedFont.italic) ||
                            fontStyle == JGOFontParams.FontStyle.ITALIC
                    JGOFontId(fontName ?: "", weight = weight, italic = italic)
                }
            // The family is chosen by the category of the chosen font's family, not by the font
            // itself.
            Pair(font, JGOAndroidFontLoader.fallbackFontFamily(JGOFontCategory.from(font.uniqueId)))
        }
    // includeFontPadding = false and a centred line-height style with no trim keep the extra line
    // height split evenly above and below each line.
    return TextStyle(
        fontSize = fontSize.sp,
        fontWeight = chosenFont.weight.toFontWeight(),
        fontStyle = if (chosenFont.italic) FontStyle.Italic else FontStyle.Normal,
        fontFamily = fontFamily,
        fontFeatureSettings = when (features) {
            JGOFontParams.FontVariant.NONE -> null
            // "smcp" is the OpenType feature tag for small capitals.
            JGOFontParams.FontVariant.SMALLCAPS -> "smcp"
        },
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.None
        )
    )
}

/**
 * Appends a straight segment from the path's current point to the given point.
 */
internal fun androidx.compose.ui.graphics.Path.drawPointStart(point: Offset) {
    lineTo(point.x, point.y)
}

/**
 * Starts a new subpath at the given point without drawing anything.
 */
internal fun androidx.compose.ui.graphics.Path.drawPointEnd(point: Offset) {
    moveTo(point.x, point.y)
}

// The state and parameter classes name these values otherwise; commonModifier and the style
// helpers above read them through these names.
private val BaseComposeState<*>.box: JGOBox get() = viewModel as JGOBox
/**
 * The receiver is not read; every box gets the same answer from the SDK-wide scene store.
 */
private fun JGOBox.isDebugEnabled(): Boolean = Infrastructure.current().sceneStore.isDebugEnabled()
private val BaseComposeState<*>.dimensions: Dimensions? get() = accessibilityInfo.value
private val BaseComposeState<*>.border get() = accessibilityHint
private val BaseComposeState<*>.opacity get() = alpha
private val BaseComposeState<*>.background get() = backgroundColor
private val BaseComposeState<*>.elementTouchColor: JGOColor get() = borderColor.value
private val BaseComposeState<*>.touchable get() = focusable
private val BaseComposeState<*>.elevation get() = box.commonStyle.elevation
private fun BaseComposeState<*>.onClick() = box.onPress()
/**
 * Each read builds a new derived state. Corner values that are not set read as zero radius on
 * every side.
 */
private val BaseComposeState<*>.roundedCorners: State<RoundedCorners>
    get() = derivedStateOf { padding.value ?: RoundedCorners(0f, 0f, 0f, 0f) }
private val Dimensions.RelativeLayout.margins get() = margin
/**
 * Biases for BiasAlignment: -1 aligns to the start edge, 0 to the centre and 1 to the end edge.
 */
private val JGOLayoutGravity.bias get() = when (this) {
    JGOLayoutGravity.START -> -1f
    JGOLayoutGravity.MIDDLE -> 0f
    JGOLayoutGravity.END -> 1f
}
private val Dimensions.safeArea get() = padding
/**
 * Side colours are checked in the order left, top, right, bottom, falling back to transparent when
 * none is set.
 */
private val Insets.color: JGOColor get() = leftColor ?: topColor ?: rightColor ?: bottomColor ?: JGOColor.TRANSPARENT
private val JGOColor.r get() = red
private val JGOColor.g get() = green
private val JGOColor.b get() = blue
private val JGOColor.a get() = alpha
private val JGOShadow.offsetX get() = x
private val JGOShadow.offsetY get() = y
private val JGOShadow.blurRadius get() = radius
private val JGOTextBox.TextParams.characterSpacing get() = letterSpacing
private val JGOTextBox.TextParams.lineSpacing get() = lineHeight
private val JGOTextBox.TextParams.textDecoration get() = decoration
private val JGOTextBox.TextParams.alignment get() = align
private val JGOTextBox.TextParams.textColor get() = color
private fun Infrastructure.Companion.current() = getSdkContext()
private val JGOFontParams.fontFallbackIds get() = resolveAssets()
private val JGOFontParams.fontNames get() = family
private val JGOFontParams.fontWeight get() = weight
private val JGOFontParams.fontStyle get() = style
private val JGOFontParams.fontSize get() = size
private val JGOFontParams.features get() = variant
private val JGOFontId.uniqueId get() = family
private fun JGOFontId.Companion.from(name: String) = fromFilename(name)
private fun JGOFontCategory.Companion.from(family: String) = JGOFontCategory.fromFamily(family)
private fun JGOAndroidFontLoader.Companion.fallbackFontFamily(category: JGOFontCategory) =
    toFontFamily(category)

/** Call form of commonModifier taking the state as its first argument. */
@Composable
internal fun commonModifier(state: BaseComposeState<*>, addClick: Boolean = true): Modifier =
    state.commonModifier(addClick)

/** Reads a colour state as a Compose colour; reading it inside a composable subscribes to it. */
internal fun State<JGOColor>.toColor(): Color = value.toColorLong()

/**
 * Registers one autofill node for the given types and requests or cancels autofill for it as the
 * field gains or loses focus; onFill receives the filled text.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.autofill(
    autofillTypes: List<AutofillType>,
    onFill: (String) -> Unit,
): Modifier = composed {
    // This value is null when no autofill is available, and the focus handler below then does
    // nothing.
    val autofill = LocalAutofill.current
    val autofillTree = LocalAutofillTree.current
    // Remembered, so the node is created and added to the tree only once. The types and onFill
    // captured on the first composition stay in use afterwards.
    val autofillNode = remember {
        AutofillNode(autofillTypes = autofillTypes, onFill = onFill).also { autofillTree += it }
    }
    // The node's bounds follow the field's position in the window on every layout, so autofill can
    // place its suggestions next to the field.
    onGloballyPositioned { coordinates ->
        autofillNode.boundingBox = coordinates.boundsInWindow()
    }.onFocusChanged { focusState ->
        autofill?.run {
            // Gaining focus requests autofill for this node, and losing it cancels the request.
            if (focusState.isFocused) {
                requestAutofillForNode(autofillNode)
            } else {
                cancelAutofillForNode(autofillNode)
            }
        }
    }
}
