/*
 * Implements filter() over a captured list. The first argument must be callable, and it is invoked
 * with (item, index, whole list) for each element. Items whose result is truthy are kept in a new
 * ArrayList in their original order. Calls use the context captured at construction, and the
 * call-time context is ignored.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.ArrayList;
import java.util.List;

import com.calreren.sdk.util.ValueConversions;

public final class JsArrayFilter implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                // The check happens before iteration, so a bad argument fails even on an empty
                // list.
                throw new JGOJsLookupError("Array.filter() requires a function");
            }
            final List<?> items = this.items;
            final ArrayList<Object> destination = new ArrayList<>();
            int index = 0;
            for (final Object item : items) {
                final int next = index + 1;
                // Guards against the int index overflowing past Integer.MAX_VALUE elements;
                // throwIndexOverflow throws, so the following throw is never reached.
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                // Unlike every or find, the predicate gets three arguments; for [a, b] the second
                // call receives (b, 1, [a, b]).
                if (ValueConversions.isTruthy(((JsCallable) fn).call(this.context, java.util.Arrays.asList(item, index, items)))) {
                    destination.add(item);
                }
                index = next;
            }
            return destination;
        } catch (Throwable thrown) {
            // Predicate exceptions propagate unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    public JsArrayFilter(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
