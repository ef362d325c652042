/*
 * Reads the hour and minute from a Material time picker when its positive button is clicked and
 * resumes the waiting coroutine with a JGOTime, its two remaining fields set to zero.
 */
package com.calreren.sdk.android.ui

import android.view.View
import com.google.android.material.timepicker.MaterialTimePicker
import com.calreren.sdk.util.JGOTime
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class TimePickerConfirmListener(
    private val continuation: CancellableContinuation<JGOTime>,
    private val timePicker: MaterialTimePicker
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val time = JGOTime(
            timePicker.hour,
            timePicker.minute, 0, 0
        )
        continuation.resume(time)
    }
}
