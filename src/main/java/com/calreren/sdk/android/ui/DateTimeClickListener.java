package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

import com.calreren.sdk.android.ui.view.DateTimePickerView;
import com.calreren.sdk.util.JgoDateTime;

import kotlin.Result;
import kotlinx.coroutines.j_2;
import kotlinx.coroutines.k_2;

public final class DateTimeClickListener implements DialogInterface.OnClickListener {
    public final j_2<JgoDateTime> continuation;

    public final DateTimePickerView picker;

    public DateTimeClickListener(k_2 continuation, DateTimePickerView dateTimePickerView) {
        this.continuation = continuation;
        this.picker = dateTimePickerView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Resumes with whatever the picker shows at click time; the button index is ignored, so
        // any button wired here confirms.
        this.continuation.resumeWith(Result.constructor_impl(this.picker.getSelectedDateTime()));
    }
}
