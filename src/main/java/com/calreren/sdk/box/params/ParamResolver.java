package com.calreren.sdk.box.params;

import com.calreren.sdk.box.AttributeHolder;
import com.calreren.sdk.parsers.JGOExpressionContext;

/**
 * NodeT is bound by AttributeHolder, and the attribute passed in must share both type parameters
 * with the resolver.
 */
public interface ParamResolver<ValueT, NodeT extends AttributeHolder> {
    ValueT resolve(
            NodeT holder,
            JGONodeAttribute<ValueT, NodeT> attribute,
            JGOExpressionContext context);

    PositionValue getType();
}
