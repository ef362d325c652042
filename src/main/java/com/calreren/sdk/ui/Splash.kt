/*
 * Supplies ThemeConfig's status and navigation bar themes from values passed to the constructor,
 * and adds a progress bar color.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.util.Color2 as JGOColor

/**
 * Splash theme: the system bar themes inherited from ThemeConfig plus the progress bar color.
 */
class Splash(
   private val statusBarThemeValue: SystemBarTheme,
   private val navigationBarThemeValue: SystemBarTheme,
   val progressBarColor: JGOColor
) : ThemeConfig() {
  /**
   * These getters simply return the stored constructor values.
   */
  override fun getStatusBarTheme(): SystemBarTheme = statusBarThemeValue

  override fun getNavigationBarTheme(): SystemBarTheme = navigationBarThemeValue

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Splash) return false

    // equals and hashCode read statusBarTheme and navigationBarTheme rather than the private
    // fields, so they compare whatever those accessors return.
    if (statusBarTheme != other.statusBarTheme) return false
    if (navigationBarTheme != other.navigationBarTheme) return false
    if (progressBarColor != other.progressBarColor) return false

    return true
  }

  override fun hashCode(): Int {
    var result = statusBarTheme.hashCode()
    result = 31 * result + navigationBarTheme.hashCode()
    result = 31 * result + progressBarColor.hashCode()
    return result
  }

  override fun toString(): String =
      "Splash(statusBarTheme=${statusBarTheme}, navigationBarTheme=${navigationBarTheme}, progressBarColor=${progressBarColor})"
}
