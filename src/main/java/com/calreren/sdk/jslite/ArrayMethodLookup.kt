/*
 * Exposes JavaScript-style array members on lists and on any value that converts to a sequence. It
 * supports numeric indexes, length, and callable objects bound to the list. Global names never
 * resolve here. An unknown member name throws JGOJsLookupError.EMPTY, which CompositeLookup
 * catches before moving to its next handler.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toSequenceOrNull

internal object ArrayMethodLookup : JsFieldLookup {
    override fun resolveGlobal(context: JGOExpressionContext, globalName: String): Any {
        LookupErrors.throwUnknownGlobal(globalName, context)
    }

    override fun resolveProperty(lhs: Any?, token: String, context: JGOExpressionContext): Any? = when (lhs) {
        is List<*> -> lookupArrayMember(
            list = lhs,
            property = token,
            context = context,
        )
        else -> {
            val sequence = lhs.toSequenceOrNull()
                ?: LookupErrors.throwUnknownProperty(token, context)
            // Sequences are copied into a new list once, so every method object below works on a
            // List.
            lookupArrayMember(sequence.toList(), token, context)
        }
    }

    private fun lookupArrayMember(
        list: List<Any?>,
        property: String,
        context: JGOExpressionContext,
    ): Any? {
        // Numeric tokens index directly, and out-of-range values give null instead of throwing: on
        // [a, b, c], "2" gives c while "5" or "-1" give null.
        property.toIntOrNull()?.let { return list.getOrNull(it) }
        return when (property) {
            "length" -> list.size
            "indexOf" -> ListIndexOfFunction(list)
            "includes" -> ListIncludesFunction(list)
            "lastIndexOf" -> ListLastIndexOfFunction(list)
            "filter" -> JsArrayFilter(context, list)
            "reverse" -> ArrayReverseFunction(list)
            "join" -> ArrayJoinFunction(list)
            "concat" -> ConcatFunction(list)
            "push" -> ArrayPushFunction(list)
            "slice" -> ArraySliceFunction(list)
            "map" -> JsArrayMap(context, list)
            "find" -> JsArrayFind(context, list)
            "findIndex" -> JsArrayFindIndex(context, list)
            "findLast" -> JsArrayFindLast(context, list)
            "findLastIndex" -> JsArrayFindLastIndex(context, list)
            "every" -> JsArrayEvery(context, list)
            "some" -> JsArraySome(context, list)
            "sort" -> JsSortCallable(context, list)
            "at" -> ListAtFunction(list)
            "reduce" -> JsArrayReduce(context, list)
            else -> throw JGOJsLookupError.EMPTY
        }
    }
}
