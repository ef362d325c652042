/*
 * Carries one action's source box, model, cause and type, and turns the model's tokens into typed
 * values on request. Each resolver reads one token and either evaluates it as an expression
 * through the scene's parser or converts it directly with the type's parseWithDefault. The caller
 * picks the target type on each read. Equality and hashing look only at the model.
 */
package com.calreren.sdk.actiondata

import app.expression.ExpressionParser
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.network.models.JGOActionModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

public class ActionParams(
    public val box: JGOBox,
    public val model: JGOActionModel,
    public val causeType: JGOCauseType,
    public override val actionType: JGOActionType,
) : HasActionType {

    /**
     * The target type is chosen per call, so one token can be read as a string, a boolean or
     * another type.
     */
    public interface ValueResolver {
        public fun <ValueT : Any?> getValue(type: JGONodeAttributeValueType<ValueT>): ValueT?
    }

    public fun resolveAttribute(index: Int): ValueResolver = createResolver(
        model, index,
        box.params.scene.services.expressionParser, box.params.scene.services.typeConverter,
        box, isAction = true
    )

    /**
     * Uses the enum ordinal as the attribute index, so constant order must match attribute
     * positions: a constant with ordinal 2 reads token 3.
     */
    public fun resolveEnum(enum: Enum<*>): ValueResolver = resolveAttribute(enum.ordinal)

    public operator fun get(index: Int): ValueResolver = resolveAttribute(index)

    public operator fun get(enum: Enum<*>): ValueResolver = resolveEnum(enum)

    /**
     * Box, cause type and action type are ignored, so two params built from equal models compare
     * equal; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionParams) return false
        if (model != other.model) return false
        return true
    }

    override fun hashCode(): Int = model.hashCode()

    public companion object {
        public fun createResolver(
            model: JGOActionModel,
            index: Int,
            expressionParser: ExpressionParser,
            typeConverter: TypeConverter,
            box: JGOBox?,
            isAction: Boolean,
        ): ValueResolver {
            // The attribute index is offset by one: index 0 reads token 1. An index past the end
            // gives null rather than throwing.
            val c = model.tokens.getOrNull(index + 1)
            // Only strings that PositionValue accepts as parsable go through the expression
            // parser; everything else takes the direct conversion below.
            if (c is String && PositionValue.isParsable(c, JGONodeAttributeKey.NONE)) {
                // The parse result is cached in the resolver on first use; a parse that returns
                // null is retried on the next call.
                var element: ExpressionParser.ParsedExpression? = null
                return object : ValueResolver {
                    override fun <ValueT : Any?> getValue(type: JGONodeAttributeValueType<ValueT>): ValueT? {
                        if (element == null) {
                            element = expressionParser.parse(c)
                        }
                        val parsed = element
                        return if (parsed != null) {
                            // Evaluates against the empty context, with the box, when present,
                            // pushed onto its stack under key NONE.
                            parsed.evaluate(
                                JGOExpressionContext.EMPTY.copy(
                                    stack = JGOExpressionContext.EMPTY.stack +
                                        listOfNotNull(box?.let { it to JGONodeAttributeKey.NONE })
                                ),
                                type,
                                isAction
                            )
                        } else {
                            null
                        }
                    }
                }
            }
            // Non-string tokens, unparsable strings and missing tokens (c is null) are all handed
            // to the type's own parseWithDefault.
            return object : ValueResolver {
                override fun <ValueT : Any?> getValue(type: JGONodeAttributeValueType<ValueT>): ValueT? =
                    type.parseWithDefault(
                        o = c,
                        typeConverter = typeConverter,
                        nestedContext = JGOExpressionContext.EMPTY
                    )
            }
        }

        public fun fromModel(
            sourceBox: JGOBox,
            model: JGOActionModel?,
            causeType: JGOCauseType,
        ): ActionParams? {
            // Returns null when the model or its action type is null, so callers get no params for
            // untyped actions.
            val actionType = model?.actionType
            return if (model != null && actionType != null) {
                ActionParams(
                    box = sourceBox,
                    model = model,
                    causeType = causeType,
                    actionType = actionType
                )
            } else {
                null
            }
        }
    }
}

typealias JGOActionParams = ActionParams
