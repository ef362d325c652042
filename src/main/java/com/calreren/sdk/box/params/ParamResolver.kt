package com.calreren.sdk.box.params

import com.calreren.sdk.box.AttributeHolder
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * NodeT is bound by AttributeHolder. The attribute passed in is the one being resolved; its
 * value type parses the result.
 */
interface ParamResolver<ValueT, NodeT : AttributeHolder> {
    fun resolve(
        holder: NodeT,
        attribute: JGONodeAttribute<*, *>,
        context: JGOExpressionContext
    ): ValueT

    val type: PositionValue
}
