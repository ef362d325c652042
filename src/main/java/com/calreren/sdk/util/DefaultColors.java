/*
 * White, black and transparent constants that alias the matching Color2 values.
 */
package com.calreren.sdk.util;

public final class DefaultColors {

    public static final Color2 WHITE = Color2.WHITE;
    public static final Color2 BLACK = Color2.BLACK;
    public static final Color2 TRANSPARENT = Color2.TRANSPARENT;
}
