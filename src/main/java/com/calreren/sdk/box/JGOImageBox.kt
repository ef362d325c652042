/*
 * Describes an image element as a box whose attributes hold the image source, its natural pixel
 * size, a derived aspect ratio and display options for position, sizing mode, repeat and zoom.
 * During construction the source URL is encoded through the scene's URL factory, and any size
 * cached for it in the scene's image size repository is written into the natural width and height.
 * resolveImageSource turns the source into content: a "joingoqr" source becomes QR code content
 * built from its path and its width and height query parameters, and any other source becomes
 * encoded URL content. The natural size is used for content measurement when the intrinsic size is
 * auto, and it feeds the aspect ratio resolver.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.BoxContent as JGOImageContent
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

/**
 * Abstract, so concrete subclasses supply the rest of the box behaviour, but they cannot change
 * the overrides marked final here: the unset check, destruction, content size and contrast colour.
 */
abstract class JGOImageBox(context: JGOBox.Parameters<JGOImageBoxModel>) : JGOBox(context) {
    companion object {
        // Matches image file names carrying a scale suffix such as "@2x"
        val retinaSuffixPattern = Regex(".+@(\\d\\.?\\d?)x\\.\\w+")
    }

    /**
     * Created without a model binding, unlike the attributes below it; the default comes from the
     * spec, or 0 when the spec has none, and setCellSize overwrites it later.
     */
    val naturalWidth = createUnboundAttribute(
        key = IMAGEBOX_NATURAL_WIDTH,
        type = JGONodeAttributeValueType.UIntType,
        defaultValue = context.spec.naturalWidth ?: 0,
    )
    val naturalHeight = createUnboundAttribute(
        key = IMAGEBOX_NATURAL_HEIGHT,
        type = JGONodeAttributeValueType.UIntType,
        defaultValue = context.spec.naturalHeight ?: 0,
    )
    /**
     * This value is computed rather than stored: NaturalAspectRatioResolver derives it from the
     * natural size, and 1.0 is the wrapped fallback.
     */
    val naturalAspectRatio = createDefaultAttribute(
        this,
        key = IMAGEBOX_NATURAL_ASPECT_RATIO,
        type = JGONodeAttributeValueType.DoubleType.wrap(1.0),
        resolver = NaturalAspectRatioResolver,
    )
    val zoomable = createAttribute(
        model = context.spec.zoomable,
        key = IMAGEBOX_ZOOMABLE,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = JGONodeAttributeValueType.BooleanType.defaultValue(),
    )
    val imageSource = createAttribute(
        model = context.spec.imageSource,
        key = IMAGEBOX_IMAGE_SOURCE,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null,
    )
    /**
     * The default "left top" is a key in ImagePosition.sPositionMappings and maps to TOP_LEFT.
     */
    val imagePosition = createAttribute(
        model = context.spec.imagePosition,
        key = IMAGEBOX_IMAGE_POSITION,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = "left top",
    )
    /**
     * The sizing mode is an enum attribute read from the model through getJsonValue; NATURAL is
     * used when the model gives no value.
     */
    val imageSize = JGONodeAttributeValueType.EnumType(
        JGOImageGravity.values(),
        JGOImageGravity::getJsonValue,
        JGOImageGravity.NATURAL,
    ).let { type ->
        createAttribute(
            model = context.spec.imageSize,
            key = IMAGEBOX_IMAGE_SIZE,
            type = type,
            defaultValue = type.defaultValue(),
        )
    }
    val imageRepeat = JGONodeAttributeValueType.EnumType(
        ImageRepeat.values(),
        ImageRepeat::jsonValue,
        ImageRepeat.NONE,
    ).let { type ->
        createAttribute(
            model = context.spec.imageRepeat,
            key = IMAGEBOX_IMAGE_REPEAT,
            type = type,
            defaultValue = type.defaultValue(),
        )
    }

    /**
     * Always reports the box as unset, whatever its attributes hold.
     */
    final override fun isUnset(): Boolean = true

    /**
     * Runs after every attribute above is initialised, so it can read imageSource and write the
     * natural size. Inside the apply block, the local imageSize is the cached repository entry and
     * hides the imageSize attribute. When there is no cached entry, the natural size keeps its
     * defaults.
     */
    init {
        val imageUrl = imageSource.value
        if (!imageUrl.isNullOrEmpty()) {
            params.scene.context.apply {
                val resolvedUrl = urlFactory.encodeUrl(imageUrl)
                val imageSize = imageSizeRepository[resolvedUrl]
                imageSize?.let { setCellSize(it.width, it.height) }
            }
        }
        imageSource.set(imageUrl)
    }

    fun resolveImageSource(): JGOImageContent? {
        val url = imageSource.value
        if (url.isNullOrBlank()) {
            return null
        }

        // This is a plain prefix check, so any source that starts with these characters takes the
        // QR branch.
        return if (url.startsWith("joingoqr")) {
            val parsed = URLBuilder().takeFrom(url).build()
            val text = parsed.encodedPath
            if (text.isBlank()) {
                params.scene.context.logger.report(
                    JGOLogger.ReportedError.Severity.CONTENT,
                    RuntimeException("text required for joingoqr:///"),
                )
                return null
            }
            val width = parsed.parameters["width"]?.toIntOrNull()
            val height = parsed.parameters["height"]?.toIntOrNull()
            if (width == null || height == null) {
                params.scene.context.logger.report(
                    JGOLogger.ReportedError.Severity.CONTENT,
                    RuntimeException("width and height required for joingoqr:///"),
                )
                return null
            }
            JGOImageContent.QRCodeContent(text, width.toInt(), height.toInt())
        } else {
            // Other sources go through the same urlFactory.encodeUrl call that init uses as the
            // key for the size lookup.
            JGOImageContent.UrlContent(params.scene.context.urlFactory.encodeUrl(url))
        }
    }

    /**
     * The destroyed check turns repeated calls into no-ops, so the base teardown runs only once.
     */
    final override fun destroy() {
        if (destroyed) return
        super.destroy()
    }

    /**
     * Resolves the eight image keys to their attributes and passes every other key to the base
     * box.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            IMAGEBOX_NATURAL_WIDTH -> naturalWidth
            IMAGEBOX_NATURAL_HEIGHT -> naturalHeight
            IMAGEBOX_NATURAL_ASPECT_RATIO -> naturalAspectRatio
            IMAGEBOX_ZOOMABLE -> zoomable
            IMAGEBOX_IMAGE_SOURCE -> imageSource
            IMAGEBOX_IMAGE_POSITION -> imagePosition
            IMAGEBOX_IMAGE_SIZE -> imageSize
            IMAGEBOX_IMAGE_REPEAT -> imageRepeat
            else -> super.findAttribute(attrKey)
        }
    }

    /**
     * Does nothing after destruction; otherwise it sets both natural dimensions, which the aspect
     * ratio resolver and content sizing both read.
     */
    fun setCellSize(width: Int, height: Int) {
        if (destroyed) return
        naturalWidth.set(width)
        naturalHeight.set(height)
    }

    /**
     * Only an auto intrinsic width takes the natural width, and any other kind yields 0. For
     * example, an auto width with naturalWidth 320 gives 320f.
     */
    final override fun provideContentWidth(size: JGOInsetAttribute, context: JGOExpressionContext): Float =
        if (sizeAttributes.intrinsicWidth.evaluator?.type is PositionValue.AutoValue) {
            naturalWidth.evaluate(context).toFloat()
        } else {
            0f
        }

    /**
     * Height follows the same rule: naturalHeight is used only when the intrinsic height evaluator
     * is auto, and 0 otherwise.
     */
    final override fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float =
        if (sizeAttributes.intrinsicHeight.evaluator?.type is PositionValue.AutoValue) {
            naturalHeight.evaluate(context).toFloat()
        } else {
            0f
        }

    /**
     * Returns black regardless of the expression context or the image.
     */
    final override fun contrastColor(context: JGOExpressionContext): Color2 {
        return DefaultColors.BLACK
    }

    /**
     * Nine anchor points on a three-by-three grid.
     */
    enum class ImagePosition {
        TOP_LEFT,
        TOP,
        TOP_RIGHT,
        LEFT,
        CENTER,
        RIGHT,
        BOTTOM_LEFT,
        BOTTOM,
        BOTTOM_RIGHT;

        companion object {
            /**
             * Parses position strings. "start" and "end" map like "left" and "right", a single
             * word names a side or the centre, and "center" can pair with any side. Word order
             * matters: "top left" is not a key, so looking it up yields null.
             */
            val sPositionMappings = hashMapOf(
                "left top" to TOP_LEFT,
                "start top" to TOP_LEFT,
                "top" to TOP,
                "right top" to TOP_RIGHT,
                "end top" to TOP_RIGHT,
                "left" to LEFT,
                "start" to LEFT,
                "center" to CENTER,
                "right" to RIGHT,
                "end" to RIGHT,
                "left bottom" to BOTTOM_LEFT,
                "start bottom" to BOTTOM_LEFT,
                "bottom" to BOTTOM,
                "right bottom" to BOTTOM_RIGHT,
                "end bottom" to BOTTOM_RIGHT,
                "center top" to TOP,
                "center bottom" to BOTTOM,
                "left center" to LEFT,
                "start center" to LEFT,
                "center center" to CENTER,
                "right center" to RIGHT,
                "end center" to RIGHT,
            )
        }
    }

    /**
     * jsonValue is the string that the enum attribute type uses to read imageRepeat from the
     * model.
     */
    enum class ImageRepeat(val jsonValue: String) {
        NONE("none"),
        REPEAT_X("repeat-x"),
        REPEAT_Y("repeat-y"),
        REPEAT("repeat");

        /**
         * REPEAT covers both axes, so this is true for REPEAT_X and for REPEAT.
         */
        val repeatX: Boolean
            get() = this == REPEAT_X || this == REPEAT

        val repeatY: Boolean
            get() = this == REPEAT_Y || this == REPEAT

        companion object
    }

    object NaturalAspectRatioResolver : ParamResolver<Double, JGOBox> {
        override val type: PositionValue
            get() = PositionValue.BuiltinValue

        override fun resolve(
            box: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Double {
            // The box must be a JGOImageBox; otherwise this cast throws ClassCastException.
            box as JGOImageBox
            val height = box.naturalHeight.evaluate(context).toInt()
            // Divides width by height, so 300 by 200 gives 1.5. A height of 0 or less yields 1.0,
            // which avoids dividing by zero.
            return if (height > 0) {
                val width = box.naturalWidth.evaluate(context).toInt()
                width.toDouble() / height
            } else {
                1.0
            }
        }
    }
}
