package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.List;

public final class JsSortCallable implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public Object call(JGOExpressionContext callerContext, List<? extends Object> args) {
        // An empty argument list or a null first argument falls through to comparing by value.
        Object callable = args.isEmpty() ? null : args.get(0);
        // A callable argument acts as the comparator; otherwise items are compared by value
        if (callable instanceof JsCallable) {
            return kotlin.collections.CollectionsKt.sortedWith((Iterable) items, new ContextComparator(callable, context));
        }
        return kotlin.collections.CollectionsKt.sortedWith((Iterable) items, new JsValueComparator());
    }

    public JsSortCallable(JGOExpressionContext context, List<?> items) {
        this.items = items;
        this.context = context;
    }
}
