/*
 * Implements map(). It calls the first argument with (item, index, whole list) for each element of
 * the captured list and collects the results, in order, into a new ArrayList. Calls use the
 * context captured at construction, and the call-time context is ignored.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JsArrayMap implements JsCallable {
    public final List<?> items;
    public final JGOExpressionContext context;

    @Override
    public final Object call(final JGOExpressionContext callContext, final List<?> args) {
        try {
            final Object fn = kotlin.collections.CollectionsKt.getOrNull(args, 0);
            if (!(fn instanceof JsCallable)) {
                throw new JGOJsLookupError("Array.map() requires a function or string");
            }
            final List<?> items = this.items;
            // Presizes the output to the source size; collectionSizeOrDefault uses 10 only when
            // the iterable is not a Collection.
            final Collection<Object> mapped = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));
            int index = 0;
            for (final Object item : items) {
                final int next = index + 1;
                // Guards against the int index overflowing; throwIndexOverflow throws, so the
                // following throw is never reached.
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                // Every result is kept, even when null or falsy, so the output length equals the
                // input length.
                mapped.add(((JsCallable) fn).call(this.context, java.util.Arrays.asList(item, index, items)));
                index = next;
            }
            return mapped;
        } catch (Throwable thrown) {
            // Mapper exceptions propagate unchanged, including checked ones.
            throw rethrow(thrown);
        }
    }

    public JsArrayMap(final JGOExpressionContext context, final List<?> items) {
        super();
        this.items = items;
        this.context = context;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
