/*
 * Implements findLastIndex(). It scans the captured list from the end and calls the predicate with
 * each item alone. It returns the zero-based index of the last element, in list order, whose
 * result is truthy, or -1 if none matches. Calls use the context captured at construction.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.List;
import java.util.ListIterator;

import com.calreren.sdk.util.ValueConversions;

public final class JsArrayFindLastIndex implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                throw new JGOJsLookupError("Array.findLastIndex() requires a function");
            }
            final List<?> items = this.items;
            final ListIterator<?> iterator = items.listIterator(items.size());
            // Stays -1 for an empty list or when no item matches.
            int lastIndex = -1;
            while (iterator.hasPrevious()) {
                final Object value = iterator.previous();
                // For [a, b, c] where only b matches, previous() returns c and then b, which
                // leaves the cursor at 1, so the result is 1.
                if (ValueConversions.isTruthy(((JsCallable) fn).call(this.context, java.util.Collections.singletonList(value)))) {
                    // After previous(), nextIndex() is the index of the matched element
                    lastIndex = iterator.nextIndex();
                    break;
                }
            }
            return lastIndex;
        } catch (Throwable thrown) {
            // Predicate exceptions propagate unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    public JsArrayFindLastIndex(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
