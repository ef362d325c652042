/*
 * Map from string keys to values, ordered so that keys differing only in letter case share one
 * entry.
 */
package com.calreren.sdk.util;

import java.util.ArrayList;
import java.util.TreeMap;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public final class CaseInsensitiveMap<T> {
    public final TreeMap<String, T> entries =
            new TreeMap<String, T>(StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE));

    public CaseInsensitiveMap(ArrayList pairs) {
        // Pairs are put in list order, so when keys clash ignoring case, the later pair's value
        // wins.
        MapsKt.toMap(pairs, this.entries);
    }
}
