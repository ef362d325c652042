/*
 * Supplies display density and system-bar styling for the Android UI. The instance reports a
 * viewport density that prefers an overridden scene density over the device's own. The companion's
 * static helpers set light or dark styling on the main activity's status and navigation bars and
 * convert dp to whole pixels.
 */
package com.calreren.sdk.android

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.ui.SystemBarTheme
import com.calreren.sdk.ui.ValueHolder
import com.calreren.sdk.util.DefaultColors
import com.calreren.sdk.util.toAndroidColor as colorToInt
import kotlin.math.roundToInt as roundToPixels

class JGOAndroidDisplay(val appContext: Application) {
    /**
     * Null means no override, so the viewport falls back to the device's display density.
     */
    var scenePixelDensity: Float? = null
    val viewport: ValueHolder
        get() = ValueHolder { scenePixelDensity ?: appContext.resources.displayMetrics.density }

    companion object {
        internal fun setSystemBarThemes(
            activity: JGOMainActivity,
            statusBarTheme: SystemBarTheme,
            navigationBarTheme: SystemBarTheme
        ) {
            // From API 23, LIGHT clears the light-status-bar flag and DARK sets it; the and/or
            // masks leave all other visibility bits unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decor = activity.window.decorView
                decor.systemUiVisibility = when (statusBarTheme) {
                    SystemBarTheme.LIGHT -> decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    SystemBarTheme.DARK -> decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } else {
                // Below API 23 the status-bar icons cannot be restyled, so the bar is tinted
                // instead: transparent for LIGHT, half-opaque black for DARK.
                activity.window.statusBarColor = when (statusBarTheme) {
                    SystemBarTheme.LIGHT -> Color.TRANSPARENT
                    SystemBarTheme.DARK -> DefaultColors.BLACK.withOpacity(0.5).colorToInt()
                }
            }

            // The navigation-bar flag needs API 27, so a device on API 26 gets a flag-styled
            // status bar but a tinted navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                val decor = activity.window.decorView
                decor.systemUiVisibility = when (navigationBarTheme) {
                    SystemBarTheme.LIGHT -> decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                    SystemBarTheme.DARK -> decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            } else {
                activity.window.navigationBarColor = when (navigationBarTheme) {
                    SystemBarTheme.LIGHT -> Color.TRANSPARENT
                    SystemBarTheme.DARK -> DefaultColors.BLACK.withOpacity(0.5).colorToInt()
                }
            }
        }

        /**
         * Multiplies dp by the context's display density and ignores any scene override; for
         * example, 10 dp at density 2.75 gives 27.5, which rounds to 28.
         */
        fun dpToPixels(dp: Number, context: Context): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                context.getResources().getDisplayMetrics()
            ).roundToPixels()
        }
    }
}
