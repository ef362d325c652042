/*
 * Abstract source of the status bar and navigation bar themes.
 */
package com.calreren.sdk.ui;

public abstract class ThemeConfig {

    public abstract SystemBarTheme getStatusBarTheme();

    public abstract SystemBarTheme getNavigationBarTheme();


}
