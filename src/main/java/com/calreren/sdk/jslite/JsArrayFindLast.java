/*
 * Implements findLast(). It iterates the captured list backwards with a ListIterator and calls the
 * predicate with each item alone. It returns the last item, in list order, whose result is truthy,
 * or null if none is. Calls use the context captured at construction, not the call-time context.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.List;
import java.util.ListIterator;

import com.calreren.sdk.util.ValueConversions;

public final class JsArrayFindLast implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                throw new JGOJsLookupError("Array.findLast() requires a function");
            }
            final List<?> items = this.items;
            // Starting at size() puts the cursor after the last element, so the first previous()
            // call returns that element.
            final ListIterator<?> iterator = items.listIterator(items.size());
            Object value;
            while (iterator.hasPrevious()) {
                value = iterator.previous();
                if (ValueConversions.isTruthy(((JsCallable) fn).call(this.context, java.util.Collections.singletonList(value)))) {
                    return value;
                }
            }
            // An empty list also yields null, and a matched null item looks the same as no match.
            value = null;
            return value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public JsArrayFindLast(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
