/*
 * Orders two values by comparing their ValueConversions.toJsonString forms. JsSortCallable uses it
 * when sort gets no callable comparator argument.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.util.ValueConversions;

import java.util.Comparator;

public final class JsValueComparator<T> implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        ValueConversions conversions = ValueConversions.INSTANCE;
        return kotlin.comparisons.ComparisonsKt.compareValues(ValueConversions.toJsonString(a), ValueConversions.toJsonString(b));
    }
}
