package com.calreren.sdk.box.params

import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Width and height of an annulus box: the ring needs a square of side 2 × (radius + thickness)
 * (see SectorShapeView).
 */
val annulusSizeResolver: ParamResolver<Float, JGOBox> = object : ParamResolver<Float, JGOBox> {
    override fun resolve(holder: JGOBox, attribute: JGONodeAttribute<*, *>, context: JGOExpressionContext): Float {
        val annulus = holder as AnnulusBox
        return (2 * (annulus.radius.evaluate(context) + annulus.thickness.evaluate(context))).toFloat()
    }

    override val type: PositionValue
        get() = PositionValue.BuiltinValue
}
