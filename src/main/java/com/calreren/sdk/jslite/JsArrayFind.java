/*
 * Implements find(). It walks the captured list in order, calls the first argument with each item
 * alone, and returns the first item whose result is truthy. It returns null when nothing matches
 * or the list is empty. Calls use the context captured at construction.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.Iterator;
import java.util.List;

import com.calreren.sdk.util.ValueConversions;

public final class JsArrayFind implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                throw new JGOJsLookupError("Array.find() requires a function");
            }
            final Iterator<?> iterator = this.items.iterator();
            Object value;
            while (iterator.hasNext()) {
                value = iterator.next();
                // A matching item that is itself null gives the same result as no match at all.
                if (ValueConversions.isTruthy(((JsCallable) fn).call(this.context, java.util.Collections.singletonList(value)))) {
                    return value;
                }
            }
            value = null;
            return value;
        } catch (Throwable thrown) {
            // Predicate exceptions propagate unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    public JsArrayFind(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
