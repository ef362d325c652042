/*
 * Supplies the expression language's Math functions as singleton callables that are picked by
 * name, and any unknown name throws JGOJsLookupError.EMPTY. Each function accepts Money as well as
 * plain numbers. Min and max return Money only when every Money argument shares one currency.
 * Round, floor and ceil keep the currency and turn the amount into an Int.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Money
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * JavaScript-style Math object exposing max, min, ceil, floor and round.
 */
internal object MathPropertyResolver : JsPropertyProvider {
    override fun getProperty(token: String): Any? {
        return when (token) {
            "max" -> MathMaxFunction
            "min" -> MathMinFunction
            "ceil" -> MathCeilFunction
            "floor" -> MathFloorFunction
            "round" -> MathRoundFunction
            else -> throw JGOJsLookupError.EMPTY
        }
    }

    object MathMaxFunction : JGOJsCallable {
        override fun JGOExpressionContext.invoke(args: List<Any?>): Any? {
            // With no arguments, max returns negative infinity, which is the identity for max, as
            // JavaScript's Math.max() does.
            if (args.isEmpty()) return Double.NEGATIVE_INFINITY
            if (args.any { it is Money }) {
                val currencies = args.mapNotNull { (it as? Money)?.currency }.toSet()
                // Mixed currencies, for example USD and EUR, give null rather than a Money.
                return if (currencies.size == 1) {
                    val value = args.maxOf { ExpressionOperators.toDouble(it) }
                    Money(amount = value, currency = currencies.single())
                } else {
                    null
                }
            }
            return when {
                // If no argument is a Double or Float, the result stays a Long, and an argument
                // that toLong maps to null counts as Int.MIN_VALUE; a single fractional argument
                // switches everything to Double, so max(2, 3.5) gives 3.5.
                args.none { it is Double || it is Float } ->
                    args.map { ExpressionOperators.toLong(it) ?: Int.MIN_VALUE.toLong() }.max()
                else -> args.map { ExpressionOperators.toDouble(it) }.max()
            }
        }
    }

    object MathMinFunction : JGOJsCallable {
        override fun JGOExpressionContext.invoke(args: List<Any?>): Any? {
            // With no arguments, min returns positive infinity, which is the identity for min.
            if (args.isEmpty()) return Double.POSITIVE_INFINITY
            if (args.any { it is Money }) {
                val currencies = args.mapNotNull { (it as? Money)?.currency }.toSet()
                return if (currencies.size == 1) {
                    val value = args.minOf { ExpressionOperators.toDouble(it) }
                    Money(amount = value, currency = currencies.single())
                } else {
                    null
                }
            }
            return when {
                args.none { it is Double || it is Float } ->
                    args.map { ExpressionOperators.toLong(it) ?: Int.MIN_VALUE.toLong() }.min()
                else -> args.map { ExpressionOperators.toDouble(it) }.min()
            }
        }
    }

    /**
     * roundToInt rounds ties upward, so 2.5 gives 3 and -2.5 gives -2, and the result is an Int
     * rather than a Double.
     */
    object MathRoundFunction : JGOJsCallable {
        override fun JGOExpressionContext.invoke(args: List<Any?>): Any? =
            when (val value = args.getOrNull(0)) {
                // A missing first argument and an explicit null both give NaN.
                null -> Double.NaN
                is Money -> Money(amount = value.amount.toDouble().roundToInt(), currency = value.currency)
                else -> {
                    val number = ExpressionOperators.toDouble(value)
                    // NaN is tested first because roundToInt throws IllegalArgumentException on
                    // NaN.
                    if (number.isNaN()) Double.NaN else number.roundToInt()
                }
            }
    }

    /**
     * floor then toInt turns 2.7 into 2 and -2.3 into -3.
     */
    object MathFloorFunction : JGOJsCallable {
        override fun JGOExpressionContext.invoke(args: List<Any?>): Any? =
            when (val value = args.getOrNull(0)) {
                null -> Double.NaN
                is Money -> Money(amount = floor(value.amount.toDouble()).toInt(), currency = value.currency)
                else -> {
                    val number = ExpressionOperators.toDouble(value)
                    // The NaN check keeps NaN as a Double, because toInt would turn NaN into 0.
                    if (number.isNaN()) Double.NaN else floor(number).toInt()
                }
            }
    }

    /**
     * ceil then toInt turns 2.1 into 3 and -2.3 into -2, and results beyond the Int range are
     * clamped by toInt.
     */
    object MathCeilFunction : JGOJsCallable {
        override fun JGOExpressionContext.invoke(args: List<Any?>): Any? =
            when (val value = args.getOrNull(0)) {
                null -> Double.NaN
                is Money -> Money(amount = ceil(value.amount.toDouble()).toInt(), currency = value.currency)
                else -> {
                    val number = ExpressionOperators.toDouble(value)
                    if (number.isNaN()) Double.NaN else ceil(number).toInt()
                }
            }
    }
}
