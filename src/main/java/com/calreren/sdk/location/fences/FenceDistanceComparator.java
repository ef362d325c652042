/*
 * Orders Map entries by their Double values, ascending. A null value sorts first, and a non-Double
 * value throws ClassCastException.
 */
package com.calreren.sdk.location.fences;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Map;

public final class FenceDistanceComparator<T> implements Comparator {
    @Override
    public int compare(Object t1, Object t2) {
        return ComparisonsKt.compareValues((Double) ((Map.Entry) t1).getValue(), (Double) ((Map.Entry) t2).getValue());
    }
}
