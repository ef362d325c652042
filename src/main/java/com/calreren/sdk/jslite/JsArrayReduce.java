/*
 * Implements reduce(). It folds the captured list left to right by calling the first argument with
 * (accumulator, item, index, whole list) and uses each result as the next accumulator. When a
 * second argument is present, it is the initial accumulator and folding starts at index 0. Without
 * one, the first element seeds the accumulator and folding starts at index 1. Calls use the
 * context captured at construction.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.Iterator;
import java.util.List;

public final class JsArrayReduce implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                throw new JGOJsLookupError("Array.reduce() requires a function");
            }
            // Counts arguments, not values, so an explicit null second argument still serves as
            // the initial accumulator.
            final boolean hasInitial = args.size() > 1;
            final JGOExpressionContext context = this.context;
            final List<?> items = this.items;
            Object result;
            if (hasInitial) {
                // With initial 0 over [1, 2] and an adding function, the calls are (0, 1, 0, list)
                // giving 1, then (1, 2, 1, list) giving 3. An empty list returns the initial value
                // unchanged.
                result = kotlin.collections.CollectionsKt.getOrNull(args, 1);
                int index = 0;
                for (final Object item : items) {
                    final int next = index + 1;
                    if (index < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    result = ((JsCallable) fn).call(context, java.util.Arrays.asList(result, item, index, items));
                    index = next;
                }
            } else {
                final Iterator<?> iterator = items.iterator();
                // An empty list with no initial value cannot be folded and fails here.
                if (!iterator.hasNext()) {
                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                }
                result = iterator.next();
                // Without an initial value the first element is the accumulator
                int index = 1;
                while (iterator.hasNext()) {
                    final int next = index + 1;
                    // Guards against the int index overflowing; throwIndexOverflow throws, so the
                    // following throw is never reached.
                    if (index < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    final Object item = iterator.next();
                    // For [1, 2, 3] with no initial value, the calls are (1, 2, 1, list) and then
                    // (r, 3, 2, list). A single-item list returns that item without calling the
                    // function.
                    result = ((JsCallable) fn).call(context, java.util.Arrays.asList(result, item, index, items));
                    index = next;
                }
            }
            return result;
        } catch (Throwable thrown) {
            // Reducer exceptions propagate unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    public JsArrayReduce(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
