package com.calreren.sdk.ui;

import com.calreren.sdk.util.JGODate;
import com.calreren.sdk.util.JGOTime;
import com.calreren.sdk.util.JgoDateTime;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.text.Regex;

/**
 * Methods that take a Continuation return Object and deliver their typed result through that
 * continuation. showToast returns directly. selectOption also takes one but returns Enum.
 */
public interface DialogService {
    kotlin.Unit showToast(String message, JGODialog.Toast.Duration duration);

    Object checkPermission(String title, String message, String confirmText, String cancelText, Continuation<? super Boolean> continuation);

    Object showAlert(String title, String message, String buttonText, Continuation<? super kotlin.Unit> continuation);

    Object showConfirmDialog(String message, boolean firstOption, boolean secondOption, Continuation<? super kotlin.Unit> continuation);

    Object matchText(Regex regex, Continuation<? super String> continuation);

    Object readClipboard(Continuation<? super String> continuation);

    Object readFile(CaptureOptions captureOptions, Continuation<? super String> continuation);

    Object pickTime(String title, JGOTime time, JGODatePickerMode mode, Continuation<? super JGOTime> continuation);

    Object readStream(CaptureOptions captureOptions, Continuation<? super String> continuation);

    Enum selectOption(ShareData shareData, Continuation continuation);

    /**
     * minDate and maxDate are passed with the starting date in a single call.
     */
    Object pickDate(String title, JGODate date, JGODate minDate, JGODate maxDate, JGODatePickerMode mode, Continuation<? super JGODate> continuation);

    /**
     * selected is a boxed Integer, so it can be null. The list and continuation are raw types, so
     * their element and result types are not fixed here.
     */
    Object showList(List list, Integer selected, String title, Continuation continuation);

    Object getDeviceToken(Continuation<? super String> continuation);

    Object readPreferenceFile(CaptureOptions captureOptions, Continuation<? super String> continuation);

    /**
     * The continuation is raw here, so the result type of the range pick is not fixed by this
     * signature.
     */
    Object pickDateTimeRange(JgoDateTime dateTime, JgoDateTime minDateTime, JgoDateTime maxDateTime, JGODatePickerMode mode, Continuation continuation);
}
