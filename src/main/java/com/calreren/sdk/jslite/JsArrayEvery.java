/*
 * Implements an every() check over a captured list. call requires a callable as its first
 * argument, invokes it with each item alone, and returns true only if every result is truthy. The
 * predicate runs against the context captured at construction, and the call-time context is
 * ignored. An empty list yields true without calling the predicate.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.Collection;
import java.util.List;

import com.calreren.sdk.util.ValueConversions;

public final class JsArrayEvery implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                // A missing or non-callable first argument fails before any item is visited.
                throw new JGOJsLookupError("Array.every() requires a function");
            }
            final Iterable<?> items = this.items;
            boolean value = true;
            // The field is a List, so this test only skips the loop when the list is empty,
            // leaving the result true.
            if (!(items instanceof Collection) || !((Collection<?>) items).isEmpty()) {
                for (final Object item : items) {
                    // Stops at the first falsy result, so later items are never passed to the
                    // predicate.
                    if (!ValueConversions.isTruthy(((JsCallable) fn).call(this.context, java.util.Collections.singletonList(item)))) {
                        value = false;
                        break;
                    }
                }
            }
            return value;
        } catch (Throwable thrown) {
            // Exceptions thrown by the predicate propagate unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    public JsArrayEvery(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
