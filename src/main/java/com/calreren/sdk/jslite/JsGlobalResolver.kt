/*
 * Answers member and global lookups for the expression engine. Member access branches first on the
 * target's runtime type and then on the member name, while globals map a name straight to a
 * function object. The toLocaleString objects are given this resolver as well as the target.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.infra.CornersProvider
import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Distance
import com.calreren.sdk.util.Money

/**
 * Supplies formatting members for numbers, Money and Distance, plus the conversion globals; any
 * unknown name throws JGOJsLookupError.EMPTY.
 */
class JsGlobalResolver(
    @JvmField
    val localization: PhoneNumberFormatter,
    environment: LocaleManager
) : JsFieldLookup {
    /**
     * The LocaleManager passed in is stored here as a CornersProvider.
     */
    @JvmField
    val environment: CornersProvider = environment

    /**
     * Needs at least two arguments; fewer throw IllegalArgumentException, e.g. one argument gives
     * "Expected 2 arguments, but got 1".
     */
    internal fun checkArgCount(args: List<Any?>) {
        val count = 2
        require(args.size >= count) { "Expected $count argument" + (if (count == 1) "" else "s") + ", but got " + args.size }
    }

    override fun resolveProperty(target: Any?, token: String, context: JGOExpressionContext): Any? {
        // Number is tested first, so a value matching more than one branch gets the Number
        // members.
        when (target) {
            is Number -> {
                return when (token) {
                    "toFixed" -> NumberToFixedCall(target)
                    "toString" -> NumberToStringCall(target)
                    "toLocaleString" -> JsFormatNumberValue(this, target)
                    else -> throw JGOJsLookupError.EMPTY
                }
            }
            
            is Money -> {
                return when (token) {
                    "toLocaleString" -> JsFormatNumber(this, target)
                    else -> throw JGOJsLookupError.EMPTY
                }
            }
            
            is Distance -> {
                return when (token) {
                    "toLocaleString" -> NumberFormatCall(this, target)
                    else -> throw JGOJsLookupError.EMPTY
                }
            }
            
            else -> throw JGOJsLookupError.EMPTY
        }
    }

    @Throws(JGOJsLookupError::class)
    override fun resolveGlobal(context: JGOExpressionContext, name: String): Any? {
        // Distance and Currency get a new instance bound to this resolver on every lookup, which
        // lets them use checkArgCount.
        return when (name) {
            "parseFloat" -> ParseFloatFunction
            "parseInt" -> JsParseInt.instance
            "Number" -> ToNumberCall
            "Boolean" -> ToBooleanCall
            "Distance" -> DistanceFunction(this)
            "currency", "Currency" -> CurrencyFunction(this)
            else -> throw JGOJsLookupError.EMPTY
        }
    }
}
