/*
 * Built-in resolver giving a box's value as the largest extentY among its evaluated children that
 * pass the visibility filter.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.parsers.JGOExpressionContext

object MaxChildExtentYEvaluator : ParamResolver<Float, JGOBox> {
    override val type: PositionValue
        get() = PositionValue.BuiltinValue

    override fun resolve(
        box: JGOBox,
        attr: JGONodeAttribute<*, *>,
        context: JGOExpressionContext
    ): Float {

        // E.g. visible extents 8 and 30 plus a hidden 50 give 30; an empty or fully hidden child
        // list yields the finite float default.
        return box
            .evaluateChildren(context)
            .filter(MaxChildExtentYEvalLambda(context))
            .maxOfOrNull { (it.sizeAttributes.extentY.evaluate(context) as Number).toFloat() }
            ?: JGONodeAttributeValueType.FINITE_FLOAT_TYPE.defaultValue()
    }
}
