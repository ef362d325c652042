/*
 * Built-in resolver giving a box's value as the widest extentX among its evaluated children that
 * are visible in the context.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.parsers.JGOExpressionContext

object MaxChildExtentXEvaluator : ParamResolver<Float, JGOBox> {
    override val type: PositionValue
        get() = PositionValue.BuiltinValue

    override fun resolve(
        box: JGOBox,
        attr: JGONodeAttribute<*, *>,
        context: JGOExpressionContext
    ): Float {
        // E.g. visible extents 10 and 25 plus a hidden 40 give 25; no visible child yields the
        // finite float default.
        return box
            .evaluateChildren(context)
            .filter(MaxChildExtentXEvalLambda(context))
            .maxOfOrNull { (it.sizeAttributes.extentX.evaluate(context) as Number).toFloat() }
            ?: JGONodeAttributeValueType.FINITE_FLOAT_TYPE.defaultValue()
    }
}
