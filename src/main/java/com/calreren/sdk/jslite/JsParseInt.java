/*
 * Stateless integer parser shared through one static instance. call parses the first argument,
 * using an optional radix from the second, and returns a boxed Integer.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.parsers.JGOExpressionContext;
import com.calreren.sdk.util.ValueConversions;

import java.util.List;

public final class JsParseInt implements JsCallable {
    public static final JsParseInt instance;

    static {
        instance = new JsParseInt();
    }

    // Yields NaN when the value can't be parsed
    @Override
    public final Object call(final JGOExpressionContext context, final List<?> args) {
        final Object amountArg = kotlin.collections.CollectionsKt.getOrNull(args, 0);
        final Number radixArg = ValueConversions.toIntOrNull(kotlin.collections.CollectionsKt.getOrNull(args, 1));
        // The return type varies, Double NaN on failure and Integer on success, so callers must
        // handle both.
        Number result = Double.NaN;
        Integer parsed;
        // With a radix, the text of the first argument is parsed in that base; "ff" with radix 16
        // gives 255. A missing value gives NaN.
        if (radixArg != null) {
            final int radix = radixArg.intValue();
            if (amountArg == null) {
                return result;
            }
            final String s = amountArg.toString();
            if (s == null) {
                return result;
            }
            parsed = kotlin.text.StringsKt.toIntOrNull(s, radix);
            if (parsed == null) {
                return result;
            }
        }
        else {
            // Without a radix, or when the second argument doesn't convert to an int, conversion
            // follows ValueConversions.toIntOrNull on the raw first argument.
            parsed = ValueConversions.toIntOrNull(amountArg);
            if (parsed == null) {
                return result;
            }
        }
        result = parsed;
        return result;
    }
}
