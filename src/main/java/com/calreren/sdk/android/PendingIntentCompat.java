/*
 * Picks a flag once at class load: a fixed value on API level 31 or newer, else 0, which adds
 * nothing when OR-ed in.
 */
package com.calreren.sdk.android;

import android.os.Build;

public final class PendingIntentCompat {
    public static final int FLAG_IMMUTABLE_IF_SUPPORTED;

    static {
        int flag;
        if (Build.VERSION.SDK_INT >= 31) {
            flag = 67108864;
        } else {
            flag = 0;
        }
        FLAG_IMMUTABLE_IF_SUPPORTED = flag;
    }
}
