/*
 * Table mapping each JGOOrientationType ordinal to a case number for switches: LANDSCAPE 1, ANY 2,
 * PORTRAIT 3.
 */
package com.calreren.sdk.android.ui;

import com.calreren.sdk.box.params.JGOOrientationType;

public final class OrientationSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOOrientationType;

    static {
        // Sizing by values().length gives every ordinal a slot, and any unset ordinal stays 0.
        int[] map = new int[JGOOrientationType.values().length];
        // Each entry has its own try, so a constant that is missing at run time is skipped without
        // losing the others.
        try {
            map[JGOOrientationType.LANDSCAPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[JGOOrientationType.ANY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[JGOOrientationType.PORTRAIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$calreren$sdk$box$params$JGOOrientationType = map;
    }
}
