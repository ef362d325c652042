/*
 * Inflates both date-time picker layouts under AppTheme and checks that each holds the tab
 * switcher, the date picker and the time picker. It runs with the plain Robolectric runner and a
 * bare Application, so no host and no SDK are started.
 */
package com.calreren.sdk

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TimePicker
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The resources that aapt builds reach the app: the picker layouts inflate under AppTheme. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun pickerLayoutsInflateUnderTheAppTheme() {
        // TabLayout checks its context's theme, so the layouts inflate through AppTheme rather
        // than the application's default theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        for (layout in listOf(R.layout.jgo_datetime_picker_layout, R.layout.jgo_datetime_picker_spinner_layout)) {
            // With attachToRoot true the FrameLayout is returned, so the lookups below search the
            // inflated layout through it.
            val root = LayoutInflater.from(context).inflate(layout, FrameLayout(context), true)
            assertNotNull(root.findViewById<TabLayout>(R.id.jgo_datetime_picker_layout_switches))
            assertNotNull(root.findViewById<DatePicker>(R.id.jgo_date_picker))
            assertNotNull(root.findViewById<TimePicker>(R.id.jgo_time_picker))
        }
    }
}
