/*
 * Defines a text box element that turns bound, expression-driven attributes into styled text and
 * measures it for layout. Each read goes through a JGOExpressionContext: the raw text is
 * truncated, then transformed, then, when markup is on, has newlines turned into break tags before
 * it is packed into TextParams with font, alignment, decoration, spacing and color. TextParams
 * feeds the scene's layoutMeasurement, which the width and height providers and the two private
 * resolvers call after reading the font scale from the same context. Link taps in rendered text
 * are parsed into navigation, scene-replacement or external-URL actions on the scene's action
 * queue.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOADExternalUrl
import com.calreren.sdk.actiondata.JGOADNavigateBack
import com.calreren.sdk.actiondata.JGOADReplaceRootScene
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.ExpressionEvaluator
import com.calreren.sdk.box.params.JGOFontAttributes
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGONodeAttributeValueType.BooleanType
import com.calreren.sdk.box.params.JGONodeAttributeValueType.Companion.FINITE_FLOAT_TYPE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.Companion.UDOUBLE_TYPE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.Companion.UFLOAT_TYPE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.Companion.UINT_TYPE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.StringType
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.network.models.JGOTextBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.TextBoxHandle
import com.calreren.sdk.ui.TextBoxHost
import com.calreren.sdk.ui.View2
import com.calreren.sdk.util.Color2
import com.calreren.sdk.box.sceneTarget
import java.util.Locale

class JGOTextBox(
    boxContext: JGOBox.Parameters<JGOTextBoxModel>
) : JGOBox(boxContext), TextBoxHost {
    /**
     * Font attributes are kept as a separate provider; attributeProviders appends it so its keys
     * resolve alongside the box's own.
     */
    val fontAttributes = JGOFontAttributes(this, boxContext.spec)

    private val text = bindAttribute(
        model = boxContext.spec.text,
        key = TEXTBOX_TEXT,
        type = StringType,
        defaultValue = ""
    )

    private val textIndent = bindDefaultAttribute(
        model = boxContext.spec.textIndent,
        key = TEXTBOX_TEXT_INDENT,
        type = UINT_TYPE
    )

    private val textAlign = bindAttribute(
        model = boxContext.spec.textAlign,
        key = TEXTBOX_TEXT_ALIGN,
        type = StringType,
        defaultValue = null
    )

    private val textTransform = bindAttribute(
        model = boxContext.spec.textTransform,
        key = TEXTBOX_TEXT_TRANSFORM,
        type = StringType,
        defaultValue = null
    )

    private val textDecoration = bindAttribute(
        model = boxContext.spec.textDecoration,
        key = TEXTBOX_TEXT_DECORATION,
        type = StringType,
        defaultValue = null
    )

    /**
     * Drives truncation in getTruncatedText; a length of 0 or less leaves the text whole.
     */
    private val maxLength = bindAttribute(
        boxContext.spec.maxLength,
        key = BOX_MAXLENGTH,
        type = UINT_TYPE,
        defaultValue = UINT_TYPE.defaultValue()
    )

    private val markupSupport = bindAttribute(
        boxContext.spec.markupSupport,
        key = TEXTBOX_MARKUP_SUPPORT,
        type = BooleanType,
        defaultValue = false
    )

    private val lineHeight = bindDefaultAttribute(
        model = boxContext.spec.lineHeight,
        key = TEXTBOX_LINE_HEIGHT,
        type = defaultLineHeight
    )

    private val letterSpacing = bindDefaultAttribute(
        model = boxContext.spec.letterSpacing,
        key = TEXTBOX_LETTER_SPACING,
        type = UDOUBLE_TYPE
    )

    /**
     * Width and height are not read from the spec; they are computed on demand by the resolvers at
     * the end of the class.
     */
    private val textWidth = createDefaultAttribute(
        this,
        key = TEXTBOX_TEXT_WIDTH,
        type = UFLOAT_TYPE,
        resolver = JGOTextBox.TextWidthResolver
    )

    private val textHeight = createDefaultAttribute(
        this,
        key = TEXTBOX_TEXT_HEIGHT,
        type = UFLOAT_TYPE,
        resolver = JGOTextBox.TextHeightResolver
    )

    val shadowX = bindDefaultAttribute(
        model = boxContext.spec.shadowX,
        key = TEXTBOX_SHADOW_X,
        type = FINITE_FLOAT_TYPE
    )

    val shadowY = bindAttribute(
        model = boxContext.spec.shadowY,
        key = TEXTBOX_SHADOW_Y,
        type = FINITE_FLOAT_TYPE,
        defaultValue = FINITE_FLOAT_TYPE.defaultValue()
    )

    val shadowRadius = bindAttribute(
        model = boxContext.spec.shadowRadius,
        key = TEXTBOX_SHADOW_RADIUS,
        type = FINITE_FLOAT_TYPE,
        defaultValue = FINITE_FLOAT_TYPE.defaultValue()
    )

    val shadowColor = bindAttribute(
        model = boxContext.spec.shadowColor,
        key = TEXTBOX_SHADOW_COLOR,
        type = StringType,
        defaultValue = null
    )

    /**
     * With text "Hello world" and maxLength 5, 5 is below the length 11, so the result is
     * "Hello..."; a length equal to or above the text length returns the text unchanged, and a
     * null text stays null.
     */
    internal fun getTruncatedText(c: JGOExpressionContext): String? {
        // truncating String to length, appending ...
        val len = maxLength.evaluate(c)
        val text = text.evaluate(c)
        if (text != null && len > 0 && len < text.length) {
            return text.substring(0, len) + "..."
        }
        return text
    }

    /**
     * Truncation runs before the transform, so the appended "..." is part of the string that gets
     * upper-, lower- or title-cased.
     */
    internal fun getTransformedText(c: JGOExpressionContext): String {
        var text: String? = getTruncatedText(c)
        if (text.isNullOrEmpty()) {
            return ""
        }

        // Null, empty or unknown transform values map to NONE, so the text passes through
        // untouched.
        val transform = TextTransform.fromString(textTransform.evaluate(c))

        when (transform) {
            TextTransform.UPPERCASE -> text = text.uppercase()
            TextTransform.LOWERCASE -> text = text.lowercase()
            TextTransform.CAPITALIZE -> text = capitalizeWords(text)
            TextTransform.NONE -> {
                // no transformations here
            }
        }

        return text
    }

    data class TextParams(
        val text: String,
        val isHtml: Boolean,
        val font: JGOFontParams,
        val align: TextAlign,
        val decoration: TextDecoration,
        val letterSpacing: Double,
        val lineHeight: Double,
        val color: Color2
    )

    enum class TextAlign {
        LEFT,
        RIGHT,
        CENTER,
        ;

        companion object {
            /**
             * Any value other than "right", "end" or "center", including null, falls back to LEFT.
             */
            fun fromString(value: String?): TextAlign = when (value) {
                "right", "end" -> RIGHT
                "center" -> CENTER
                else -> LEFT
            }
        }
    }

    enum class TextDecoration {
        NONE,
        UNDERLINE,
        OVERLINE,
        LINE_THROUGH,
        ;

        companion object {
            /**
             * Only the three exact lowercase CSS-style keywords match; anything else, including
             * null, gives NONE.
             */
            fun fromString(value: String?): TextDecoration = when {
                value.isNullOrEmpty() -> NONE
                value == "underline" -> UNDERLINE
                value == "overline" -> OVERLINE
                value == "line-through" -> LINE_THROUGH
                else -> NONE
            }
        }
    }

    internal enum class TextTransform {
        NONE,
        CAPITALIZE,
        UPPERCASE,
        LOWERCASE;

        companion object {
            fun fromString(value: String?): TextTransform = when {
                value.isNullOrEmpty() -> NONE
                value == "capitalize" -> CAPITALIZE
                value == "uppercase" -> UPPERCASE
                value == "lowercase" -> LOWERCASE
                else -> NONE
            }
        }
    }

    /**
     * Float.MAX_VALUE as the width bound lets the text lay out without a width limit; a hidden box
     * reports a zero size without touching the layout engine.
     */
    internal fun measureText(c: JGOExpressionContext): DpSize {
        return if (isVisible(c)) {
            // Every measurement path in this class calls readFontScale with the same context
            // before measuring; keep that order when adding new measurement paths.
            params.scene.context.rootLayoutSpec.readFontScale(c)
            params.scene.context.layoutMeasurement.createTextBox(getTextParams(c), Float.MAX_VALUE)
        } else {
            DpSize(0f, 0f)
        }
    }

    internal fun getTextParams(c: JGOExpressionContext): TextParams {
        val isHtml = markupSupport.evaluate(c)
        // The newline replacement runs only for markup text and after truncation and transform, so
        // "a\nb" becomes "a<br/>b" while plain text keeps its newline.
        val text = if (isHtml) {
            getTransformedText(c).replace("\n", "<br/>")
        } else {
            getTransformedText(c)
        }
        val font = fontAttributes.toFontParams(c)

        return TextParams(
            text = text,
            isHtml = isHtml,
            font = font,
            align = TextAlign.fromString(textAlign.evaluate(c)),
            decoration = TextDecoration.fromString(textDecoration.evaluate(c)),
            letterSpacing = letterSpacing.evaluate(c),
            lineHeight = lineHeight.evaluate(c),
            color = commonStyle.resolveFgColorOrDefault(c)
        )
    }

    /**
     * Maps each text box key to its bound attribute; keys not listed here are looked up in the
     * base box.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey) = when (attrKey) {
        TEXTBOX_TEXT -> text
        BOX_MAXLENGTH -> maxLength
        TEXTBOX_MARKUP_SUPPORT -> markupSupport
        TEXTBOX_TEXT_WIDTH -> textWidth
        TEXTBOX_TEXT_HEIGHT -> textHeight
        TEXTBOX_TEXT_ALIGN -> textAlign
        TEXTBOX_TEXT_DECORATION -> textDecoration
        TEXTBOX_TEXT_INDENT -> textIndent
        TEXTBOX_TEXT_TRANSFORM -> textTransform
        TEXTBOX_LETTER_SPACING -> letterSpacing
        TEXTBOX_LINE_HEIGHT -> lineHeight
        TEXTBOX_SHADOW_X -> shadowX
        TEXTBOX_SHADOW_Y -> shadowY
        TEXTBOX_SHADOW_RADIUS -> shadowRadius
        TEXTBOX_SHADOW_COLOR -> shadowColor
        else -> super.findAttribute(attrKey)
    }

    /**
     * Expressions reading TEXTBOX_TEXT get the truncated text, not the transformed one, so a
     * "capitalize" setting does not show in that value.
     */
    override fun getAttributeValueProvider(attrKey: JGONodeAttributeKey): ExpressionEvaluator? {
        return when (attrKey) {
            TEXTBOX_TEXT -> ExpressionEvaluator { c -> getTruncatedText(c) }
            else -> super.getAttributeValueProvider(attrKey)
        }
    }

    companion object {
        val defaultLineHeight = JGONodeAttributeValueType.doubleWithinRange(1.0, null, 120.0)

        // Upper-cases the first letter of every space-separated word
        fun capitalizeWords(text: String?): String {
            if (text.isNullOrEmpty()) {
                return ""
            }
            return text.split(" ").joinToString(" ") { word ->
                val locale = Locale.getDefault()
                // Only words whose first character is lowercase are changed; words starting with a
                // digit, a symbol or a capital stay as they are.
                if (word.isNotEmpty() && word[0].isLowerCase()) {
                    buildString {
                        val first = word[0]
                        val titleChar = first.titlecaseChar()
                        // For characters whose title case differs from their upper case, such as
                        // the Unicode digraph 'ǆ', the title form 'ǅ' is used; otherwise the first
                        // letter is upper-cased with the default locale's rules.
                        if (titleChar != first.uppercaseChar()) {
                            append(titleChar)
                        } else {
                            append(word.substring(0, 1).uppercase(locale))
                        }
                        append(word.substring(1))
                    }
                } else {
                    word
                }
            }
        }
    }

    /**
     * Makes the font attributes part of this box's provider chain after the base providers.
     */
    override val attributeProviders: Sequence<JGOAttributeProvider>
        get() = super.attributeProviders + sequenceOf(fontAttributes)

    /**
     * Binds through the TextBoxHost default (JGOViewBindings).
     */
    override fun bindView(view: TextBoxHandle) = super<TextBoxHost>.bindView(view)

    /**
     * The URL is parsed against the app's own scheme; a parse result matching none of the three
     * branches enqueues nothing.
     */
    override fun onLinkClick(url: String) {
        val action = JGOWebviewBox.parseUrl(url, params.scene.context.app.property.scheme)
        when {
            action == JGOWebviewBox.UrlAction.GoBack -> params.scene.context.actionQueue.enqueueTypedAction(
                hint = JGOActionType.NAVIGATE_BACK,
                item = JGOADNavigateBack(null, JGOCauseType.CT_BUTTON_PRESS)
            )
            // The scene target is built from the parsed scene and content ids, and the parsed back
            // flag marks the replacement as backward navigation.
            action is JGOWebviewBox.UrlAction.Scene -> params.scene.context.actionQueue.enqueueTypedAction(
                hint = JGOActionType.REPLACE_ROOT_SCENE,
                item = JGOADReplaceRootScene(
                    JGOCauseType.CT_WEBVIEW,
                    sceneTarget(action.sceneId, action.contentId),
                    smsKeyword = action.smsKeyword,
                    isBackNavigation = action.back // copy the `back` flag from the new scene url
                )
            )
            action is JGOWebviewBox.UrlAction.Other -> {
                // A blank URL is dropped here, so no HTTP action is queued for it.
                if (url.isNotBlank()) params.scene.context.actionQueue.enqueueTypedAction(
                    hint = JGOActionType.HTTP,
                    item = JGOADExternalUrl.actionForUrl(action.url)
                )
            }
        }
    }

    /**
     * Hidden boxes and empty text both yield 0 with no padding added; otherwise the result is left
     * padding + content width + right padding, e.g. 8 + 100 + 8 = 116.
     */
    override fun provideContentWidth(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        if (!isVisible(context)) return 0f

        val textParams = getTextParams(context)
        if (textParams.text.isEmpty()) return 0f

        params.scene.context.rootLayoutSpec.readFontScale(context)
        val contentWidth = when (size) {
            is JGOInsetAttribute.AutoSizeAttribute -> params.scene.context.layoutMeasurement.measureTextWidth(textParams)
            is JGOInsetAttribute.FillAttribute -> measureText(context).width
            is JGOInsetAttribute.FloatValueAttribute -> {
                val value = size.value()
                // A fixed width of 0 or less gives 0 content width, but the horizontal padding is
                // still added to the result.
                if (value <= 0) 0f // empty space
                else params.scene.context.layoutMeasurement.createTextBox(getTextParams(context), value).width
            }
        }
        return insetAttributes.paddingLeft.evaluate(context) + contentWidth + insetAttributes.paddingRight.evaluate(context)
    }

    /**
     * Hidden boxes and empty text yield 0; otherwise the result is top padding + content height +
     * bottom padding.
     */
    override fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        if (!isVisible(context)) return 0f

        val textParams = getTextParams(context)
        if (textParams.text.isEmpty()) return 0f

        params.scene.context.rootLayoutSpec.readFontScale(context)
        // Auto size measures unbounded text; fill wraps the text at its own natural single-pass
        // width.
        val contentHeight = when (size) {
            is JGOInsetAttribute.AutoSizeAttribute -> measureText(context).height
            is JGOInsetAttribute.FillAttribute -> params.scene.context.layoutMeasurement.createTextBox(textParams, params.scene.context.layoutMeasurement.measureTextWidth(textParams)).height
            is JGOInsetAttribute.FloatValueAttribute -> {
                // The fixed outer width is reduced by the horizontal padding before wrapping, e.g.
                // 100 − 10 − 10 lays the text out in 80.
                val width = size.value() - insetAttributes.paddingLeft.evaluate(context) - insetAttributes.paddingRight.evaluate(context)
                // empty space for cases width is 0 or less than 0
                if (width <= 0) 0f
                else params.scene.context.layoutMeasurement.createTextBox(getTextParams(context), width).height
            }
        }
        return insetAttributes.paddingTop.evaluate(context) + contentHeight + insetAttributes.paddingBottom.evaluate(context)
    }

    // Resolves the rendered width of the text within the parent's width
    private object TextWidthResolver : ParamResolver<Float, JGOBox> {
        /**
         * Both resolvers mark their value as a built-in position value rather than one from the
         * spec.
         */
        override val type = PositionValue.BuiltinValue

        override fun resolve(
            holder: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            // The cast assumes this resolver is only attached to text boxes, as the textWidth
            // field does.
            val box = holder as JGOTextBox
            return if (box.isVisible(context)) {
                box.params.scene.context.rootLayoutSpec.readFontScale(context)
                val renderer = box.params.scene.context.layoutMeasurement
                // Wraps the text at the parent's computed width and returns the width the text
                // actually takes inside it.
                renderer.createTextBox(box.getTextParams(context), JGOBox.computeWidth(box.parent, context)).width
            } else {
                // When hidden, the attribute's current stored value is returned instead of a
                // measurement.
                attribute.value as Float
            }
        }
    }

    // Resolves the rendered height of the text within the box's width
    private object TextHeightResolver : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue

        override fun resolve(
            holder: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            val box = holder as JGOTextBox
            return if (box.isVisible(context)) {
                box.params.scene.context.rootLayoutSpec.readFontScale(context)
                // Uses this box's own evaluated width as the wrap limit; a width of 0 or less
                // returns 0 without measuring.
                val width = box.sizeAttributes.width.evaluate(context)
                if (width <= 0) return 0f
                val renderer = box.params.scene.context.layoutMeasurement
                renderer.createTextBox(box.getTextParams(context), width).height
            } else {
                // As with the width resolver, a hidden box returns the attribute's stored value.
                attribute.value as Float
            }
        }
    }
}
