/*
 * Implements findIndex(). It calls the predicate with each item of the captured list in order and
 * returns the zero-based position of the first truthy result, or -1 if none is truthy. Calls use
 * the context captured at construction.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.List;

import com.calreren.sdk.util.ValueConversions;

public final class JsArrayFindIndex implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                throw new JGOJsLookupError("Array.findIndex() requires a function");
            }
            int index = 0;
            for (final Object item : this.items) {
                if (ValueConversions.isTruthy(((JsCallable) fn).call(this.context, java.util.Collections.singletonList(item)))) {
                    // Returned as a boxed Integer; for [x, y, z] where only y matches, the result
                    // is 1.
                    return index;
                }
                // Counted here because the predicate receives only the item, not its index.
                ++index;
            }
            return -1;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public JsArrayFindIndex(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
