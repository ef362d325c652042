/*
 * Builds a JGOTime from the hour (0 to 23) and minute chosen in the platform spinner time dialog,
 * with the remaining two fields set to zero, and resumes pickTime with it.
 */
package com.calreren.sdk.android.ui

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.calreren.sdk.util.JGOTime
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class TimeSetListener(
    private val continuation: CancellableContinuation<JGOTime>
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val time = JGOTime(
            hourOfDay,
            minute, 0, 0
        )
        continuation.resume(time)
    }
}
