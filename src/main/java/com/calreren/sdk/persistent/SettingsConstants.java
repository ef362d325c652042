/*
 * Abstract holder that exposes only an empty Companion singleton.
 */
package com.calreren.sdk.persistent;

public abstract class SettingsConstants {

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
