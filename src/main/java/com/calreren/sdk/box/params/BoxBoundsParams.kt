/*
 * Builds a box's position and size attributes and the measures derived from them, and exposes all
 * fourteen by key through findAttribute. Intrinsic left and top come from the spec through
 * box.attr, while intrinsic width and height go through createBoundsAttribute, which picks an
 * evaluator from the spec value and wraps it in FallbackValue. Final left, top, width and height
 * pick their evaluator once, at construction: ChildLayout asks the parent when it is a
 * JGOFloatAttributeResolver, and otherwise AttributeReference mirrors the intrinsic attribute.
 * Inner, outer and extent measures read the host's size, inset and spacing attributes each time
 * they are evaluated. The intrinsic fields must be declared before the final ones, because
 * createDerivedAttribute receives them during initialisation.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOFloatAttributeResolver
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.box.params.annulusSizeResolver

class BoxBoundsParams(val box: JGOBox, spec: JGOAbstractBoxModel): JGOAttributeProvider {
    val intrinsicLeft = box.attr(
        spec.left,
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_LEFT,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        HorizontalPositionResolver,
    )
    val intrinsicTop = box.attr(
        spec.top,
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_TOP,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        VerticalPositionResolver,
    )
    /**
     * With no width in the spec, getDefaultValue supplies "auto" for the listed box types or the
     * number 0 for the rest; only a String reaches PositionValue.parse, so 0 ends up as a constant
     * fallback.
     */
    val intrinsicWidth = createBoundsAttribute(
        box,
        spec.width?.value ?: getDefaultValue(),
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH,
        WidthExpressionTransformer,
    )
    /**
     * Height follows the same path as width, with its own key and HeightExpressionTransformer as
     * the resolver factory.
     */
    val intrinsicHeight = createBoundsAttribute(
        box,
        spec.height?.value ?: getDefaultValue(),
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT,
        HeightExpressionTransformer,
    )

    // Final bounds follow the intrinsic values unless the parent lays out its children
    val left = createDerivedAttribute(
        key = JGONodeAttributeKey.BOX_BOUNDS_LEFT,
        parentAttr = intrinsicLeft
    )
    val top = createDerivedAttribute(
        key = JGONodeAttributeKey.BOX_BOUNDS_TOP,
        parentAttr = intrinsicTop
    )
    val width = createDerivedAttribute(
        key = JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
        parentAttr = intrinsicWidth
    )
    val height = createDerivedAttribute(
        key = JGONodeAttributeKey.BOX_BOUNDS_HEIGHT,
        parentAttr = intrinsicHeight
    )

    /**
     * Width inside the padding: hidden hosts give the unsigned float default, and visible ones
     * subtract left and right padding, e.g. width 100 with paddings 8 and 12 gives 80.
     */
    object InnerWidth : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue
        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            if (!host.isVisible(context)) {
                return JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
            }
            val width = host.sizeAttributes.width.evaluate(context)
            val insets = host.insetAttributes
            return width - insets.paddingLeft.evaluate(context) - insets.paddingRight.evaluate(context)
        }
    }
    /**
     * Derived measures have no spec value, so box.attr gets only the key, the type and the
     * resolver.
     */
    val innerWidth = box.attr(
        JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        InnerWidth
    )

    /**
     * Height inside the padding, worked the same way as InnerWidth: height 60 minus top padding 4
     * and bottom padding 6 gives 50, and hidden hosts give the default.
     */
    object InnerHeight : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue
        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            if (!host.isVisible(context)) {
                return JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
            }
            val height = host.sizeAttributes.height.evaluate(context)
            val insets = host.insetAttributes
            return height - insets.paddingTop.evaluate(context) - insets.paddingBottom.evaluate(context)
        }
    }
    val innerHeight = box.attr(
        JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        InnerHeight
    )

    /**
     * Width including margins: visible hosts add left and right margin, e.g. width 100 with
     * margins 5 and 5 gives 110, and hidden hosts give the default.
     */
    object OuterWidth : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue
        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            if (!host.isVisible(context)) {
                return JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
            }
            val width = host.sizeAttributes.width.evaluate(context)
            val spacing = host.spacingAttributes
            return width + spacing.marginLeft.evaluate(context) + spacing.marginRight.evaluate(context)
        }
    }
    val outerWidth = box.attr(
        JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_WIDTH,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        OuterWidth
    )

    /**
     * Height including margins, e.g. height 60 with a top margin of 10 and a bottom margin of 2
     * gives 72; hidden hosts give the default.
     */
    object OuterHeight : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue
        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            if (!host.isVisible(context)) {
                return JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
            }
            val height = host.sizeAttributes.height.evaluate(context)
            val spacing = host.spacingAttributes
            return height + spacing.marginTop.evaluate(context) + spacing.marginBottom.evaluate(context)
        }
    }
    val outerHeight = box.attr(
        JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_HEIGHT,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        OuterHeight
    )

    /**
     * Right edge including the right margin, e.g. left 20, width 100 and margin 5 give 125; unlike
     * the inner and outer resolvers it does not check visibility.
     */
    object ExtentX : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue
        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            val bounds = host.sizeAttributes
            return bounds.left.evaluate(context) + bounds.width.evaluate(context) +
                host.spacingAttributes.marginRight.evaluate(context)
        }
    }
    val extentX = box.attr(
        JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        ExtentX
    )

    /**
     * Bottom edge including the bottom margin, e.g. top 30, height 60 and margin 10 give 100, also
     * without a visibility check.
     */
    object ExtentY : ParamResolver<Float, JGOBox> {
        override val type = PositionValue.BuiltinValue
        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            val bounds = host.sizeAttributes
            return bounds.top.evaluate(context) + bounds.height.evaluate(context) +
                    host.spacingAttributes.marginBottom.evaluate(context)
        }
    }
    val extentY = box.attr(
        JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        ExtentY
    )


    /**
     * Maps each of the fourteen keys to its attribute; any other key yields null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.BOX_BOUNDS_TOP -> top
        JGONodeAttributeKey.BOX_BOUNDS_LEFT -> left
        JGONodeAttributeKey.BOX_BOUNDS_WIDTH -> width
        JGONodeAttributeKey.BOX_BOUNDS_HEIGHT -> height
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_TOP -> intrinsicTop
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_LEFT -> intrinsicLeft
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH -> intrinsicWidth
        JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT -> intrinsicHeight
        JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH -> innerWidth
        JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT -> innerHeight
        JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_WIDTH -> outerWidth
        JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_HEIGHT -> outerHeight
        JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X -> extentX
        JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y -> extentY
        else -> null
    }

    /**
     * Used when the spec has no width or height: the listed box types get the string "auto", and
     * every other type gets the integer 0.
     */
    fun getDefaultValue(): Any = when(box.boxType) {
        JGOBoxType.ANNULUS,
        JGOBoxType.TEXT,
        JGOBoxType.TEXTAREA,
        JGOBoxType.TEXTFIELD,
        JGOBoxType.SWITCH,
        JGOBoxType.SLIDER,
        JGOBoxType.LOADING -> "auto"
        else -> 0
    }

    /**
     * Holds no state, so one instance serves every box whose parent lays out its children.
     */
    object ChildLayout : ParamResolver<Float, JGOBox> {
        override val type: PositionValue = PositionValue.BuiltinValue

        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            // Only installed when the parent is a JGOFloatAttributeResolver, so this cast holds. The
            // parent gets the attribute key and decides the value per key.
            return (host.parent as JGOFloatAttributeResolver)
                .resolveFloat(attribute.key, host, context)
        }
    }

    // Resolves to the current value of another attribute
    class AttributeReference(
        private val attribute: JGONodeAttribute<Float, JGOBox>
    ) : ParamResolver<Float, JGOBox> {
        /**
         * Reports the referenced attribute's evaluator type, or BuiltinValue when that attribute
         * has no evaluator.
         */
        override val type: PositionValue = attribute.evaluator?.type ?: PositionValue.BuiltinValue

        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            // The resolve parameter shadows the field, so this.attribute is needed to read the
            // stored attribute.
            return this.attribute.evaluate(context)
        }
    }

    fun createDerivedAttribute(
        key: JGONodeAttributeKey,
        parentAttr: JGONodeAttribute<Float, JGOBox>
    ): JGONodeAttribute<Float, JGOBox> {
        val type = JGONodeAttributeValueType.FINITE_FLOAT_TYPE
        // The parent check runs once, when the attribute is built; every final bound uses the
        // finite float type and its default.
        val evaluator = if (box.parent is JGOFloatAttributeResolver) {
            ChildLayout
        } else {
            AttributeReference(parentAttr)
        }
        return JGONodeAttribute(
            box,
            key,
            type,
            evaluator,
            type.defaultValue()
        )
    }

    // Hidden boxes resolve to the type's default; visible ones use the resolver or the fallback value
    class FallbackValue(
        private val nullable: ParamResolver<Float, JGOBox>?,
        private val fallbackValue: Float
    ) : ParamResolver<Float, JGOBox> {
        /**
         * Read-only view of the wrapped resolver, which may be null.
         */
        val source: ParamResolver<Float, JGOBox>? get() = nullable

        /**
         * Without a wrapped resolver the value never varies, so the type is ConstantValue.
         */
        override val type: PositionValue
            get() = nullable?.type ?: PositionValue.ConstantValue

        override fun resolve(
            host: JGOBox,
            attribute: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            host as JGOBox
            return if (host.isVisible(context)) {
                // The wrapped result is taken as a Number and converted to Float; when there is no
                // resolver, the fallbackValue fixed at construction is returned.
                nullable?.let { (it.resolve(host, attribute, context) as Number).toFloat() } ?: fallbackValue
            } else {
                JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
            }
        }
    }

    companion object {
        fun createBoundsAttribute(
            box: JGOBox,
            value: Any?,
            key: JGONodeAttributeKey,
            resolverFactory: ParamFactory<Float>
        ): JGONodeAttribute<Float, JGOBox> {
            // Annulus boxes ignore value. For other boxes only a String is parsed, and a null
            // parse leaves no evaluator. A parsed value goes to resolverFactory, and if the
            // factory returns null, a ParsedAttributeValue is built with the scene's expression
            // parser.
            val evaluator = if (box.boxType == JGOBoxType.ANNULUS) {
                // Annulus boxes share one resolver for their intrinsic size
                annulusSizeResolver
            } else {
                (value as? String)?.let { string ->
                    PositionValue.parse(
                        string,
                        key,
                        box.boxType,
                    )?.let { parsed ->
                        resolverFactory.create(box, parsed)
                            ?: ParsedAttributeValue(string, parsed, box.params.scene.context.expressionParser)
                    }
                }
            }
            // With an evaluator the default is the unsigned float default; without one, the raw
            // value is converted by parseWithContext against the box's stateScope, and a result
            // that is not a Number makes the cast fail.
            val defaultValue = if (evaluator != null) {
                JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
            } else {
                JGONodeAttributeValueType.TypeHelper.parseWithContext(
                    JGONodeAttributeValueType.UFLOAT_TYPE,
                    value,
                    box.stateScope
                )
            } as Number
            // The same float serves as the FallbackValue's fallback and as the attribute's
            // default.
            return JGONodeAttribute(
                box,
                key,
                JGONodeAttributeValueType.UFLOAT_TYPE,
                FallbackValue(
                    nullable = evaluator,
                    fallbackValue = defaultValue.toFloat()
                ),
                defaultValue.toFloat()
            )
        }
    }
}
