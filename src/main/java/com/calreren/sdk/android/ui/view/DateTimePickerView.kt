/*
 * A RelativeLayout that builds a date-and-time picker once it is attached, using the calendar
 * layout or the spinner layout depending on inputMode. Two tabs switch between a DatePicker and a
 * TimePicker, and the date picker is shown first. Listeners on both pickers write the user's
 * choices into selectedDate and selectedTime, which start from initialDate, and
 * getSelectedDateTime joins the two. The date range is limited to start and end, converted to
 * epoch milliseconds in the device's zone.
 */
package com.calreren.sdk.android.ui.view

import android.annotation.SuppressLint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.RelativeLayout
import android.widget.TimePicker
import com.google.android.material.tabs.TabLayout
import com.calreren.sdk.R
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.ui.JGODatePickerMode
import com.calreren.sdk.util.JGODate
import com.calreren.sdk.util.JgoDateTime
import com.calreren.sdk.util.JGOTime
import app.support.AppUtils
import kotlinx.datetime.TimeZone as TimeZoneRef

/**
 * The view has only this data-taking constructor, so it cannot be inflated from XML, and the lint
 * check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
internal class DateTimePickerView(
    context: JGOMainActivity,
    val initialDate: JgoDateTime,
    val start: JgoDateTime,
    val end: JgoDateTime,
    val inputMode: JGODatePickerMode
): RelativeLayout(context, null, 0) {

    /**
     * Keeps initialDate's values until the user changes a picker, so reading the result before any
     * interaction returns the initial date and time.
     */
    var selectedDate = initialDate.date
    var selectedTime = initialDate.time

    /**
     * The pickers and listeners exist only after attach. Calling getSelectedDateTime before that
     * still works and returns the initial values.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val inflater = LayoutInflater.from(context)

        inflater.inflate(

            when (inputMode){
                // Every mode other than CALENDAR uses the spinner layout.
                JGODatePickerMode.CALENDAR -> R.layout.jgo_datetime_picker_layout
                else -> R.layout.jgo_datetime_picker_spinner_layout
            }

            ,this ,true)

        // Both layouts must define these ids. The !! makes a missing one throw a
        // NullPointerException when the view is attached.
        val datePicker: DatePicker = findViewById<DatePicker>(R.id.jgo_date_picker)!!
        val timePicker: TimePicker = findViewById<TimePicker>(R.id.jgo_time_picker)!!

        timePicker.setIs24HourView(false)

        timePicker.setVisibility(View.GONE)

        // The limits are start and end read as local times in the device's zone. Only dates are
        // limited, not times of day.
        datePicker.setMinDate(AppUtils.dateTimeToEpoch(start, TimeZoneRef.get()).epochMillis)
        datePicker.setMaxDate(AppUtils.dateTimeToEpoch(end, TimeZoneRef.get()).epochMillis)

        val switches = findViewById<TabLayout>(R.id.jgo_datetime_picker_layout_switches)!!

        switches.addTab(switches.newTab().apply {
            text = "Set date"
        })

        switches.addTab(switches.newTab().apply {
            text = "Set time"
        })

        switches.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is the "Set date" tab, which was added first. Any other position
                // shows the time picker.
                when(tab.position) {
                    0 -> {
                        timePicker.setVisibility(View.GONE)
                        datePicker.setVisibility(View.VISIBLE)
                    }
                    else -> {
                        timePicker.setVisibility(View.VISIBLE)
                        datePicker.setVisibility(View.GONE)
                    }
                }
            }
        })

        initialDate.date.let {
            // DatePicker months are zero-based while JGODate's month is treated as one-based,
            // hence -1 going in and +1 coming out. For example, March is 3 in JGODate and 2 in the
            // picker.
            datePicker.init(it.year, it.month - 1, it.day) {
                    _, year, month, dayOfMonth -> selectedDate = JGODate(year, month + 1, dayOfMonth)
            }
        }

        timePicker.setOnTimeChangedListener {
                // Seconds and the fraction are set to zero, so any time change drops the initial
                // seconds.
                _, hourOfDay, minute -> selectedTime = JGOTime(hourOfDay, minute, 0, 0)
        }

        initialDate.time.let {

            // setHour and setMinute exist only from API 23, so older devices use the deprecated
            // setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(it.hour)
                timePicker.setMinute(it.minute)
            } else {
                timePicker.setCurrentHour(it.hour)
                timePicker.setCurrentMinute(it.minute)
            }

        }

    }

    /**
     * Joins the two fields as they stand. Nothing here checks the result against start or end.
     */
    fun getSelectedDateTime(): JgoDateTime {
        return JgoDateTime(selectedDate, selectedTime)
    }

}

/** The device's own zone: the platform date picker works in local time. */
private fun TimeZoneRef.Companion.get(): TimeZoneRef = TimeZoneRef.currentSystemDefault()
