package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGUnit

/**
 * One style length as stored: an amount and its unit (points, percent, auto or undefined).
 */
class ValueWrapper(val value: Payload) {

    class Payload(val amount: Float, val unit: YGUnit)

    companion object {
        @JvmField
        val UNDEFINED = ValueWrapper(Payload(Float.NaN, YGUnit.YGUnitUndefined))

        fun points(amount: Float) =
            if (amount.isNaN()) UNDEFINED else ValueWrapper(Payload(amount, YGUnit.YGUnitPoint))

        fun percent(amount: Float) =
            if (amount.isNaN()) UNDEFINED else ValueWrapper(Payload(amount, YGUnit.YGUnitPercent))
    }
}
