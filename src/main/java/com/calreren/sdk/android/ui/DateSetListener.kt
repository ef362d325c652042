/*
 * Turns a date chosen in the platform spinner date dialog into a JGODate and resumes the waiting
 * pickDate coroutine with it.
 */
package com.calreren.sdk.android.ui

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.calreren.sdk.util.JGODate
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class DateSetListener(
    private val continuation: CancellableContinuation<JGODate>
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // The dialog reports zero-based months, so month 0 becomes 1.
        continuation.resume(
            JGODate(
                year,
                month + 1,
                dayOfMonth
            )
        )
    }
}
