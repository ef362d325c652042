/*
 * Click listener for a date-time picker dialog that resumes the waiting cancellable coroutine with
 * the picker's selected value. It reads the picker when clicked, so the result reflects the last
 * selection, and the button index is ignored.
 */
package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

import com.calreren.sdk.android.ui.view.DateTimePickerView;
import com.calreren.sdk.util.JgoDateTime;

import kotlin.Result;
import kotlinx.coroutines.CancellableContinuation;

public final class DateTimeClickListener implements DialogInterface.OnClickListener {
    public final CancellableContinuation<JgoDateTime> continuation;

    public final DateTimePickerView picker;

    public DateTimeClickListener(CancellableContinuation<JgoDateTime> continuation, DateTimePickerView dateTimePickerView) {
        this.continuation = continuation;
        this.picker = dateTimePickerView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.continuation.resumeWith(this.picker.getSelectedDateTime());
    }
}
