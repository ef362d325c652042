/*
 * Declares the prompts the UI can raise: a toast, confirm and alert dialogs, full-screen video,
 * pickers for date, time, date-time and list item, and capture or scan flows for cards, QR codes,
 * photos, images, documents and free text. Each prompt's result type is the continuation's type
 * argument: confirm yields a Boolean, pickTime a JGOTime, share a JGOShareDestination and showList
 * an Integer.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.util.JGODate;
import com.calreren.sdk.util.JGOTime;
import com.calreren.sdk.util.JgoDateTime;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.text.Regex;

/**
 * Methods that take a Continuation return Object and deliver their typed result through that
 * continuation. showToast returns directly.
 */
public interface DialogService {
    /**
     * Returns kotlin.Unit rather than void, so it can stand as a value in Kotlin callers.
     */
    kotlin.Unit showToast(String message, JGODialog.Toast.Duration duration);

    Object confirm(String message, String confirmText, String cancelText, String title, Continuation<? super Boolean> continuation);

    Object showAlert(String message, String buttonText, String title, Continuation<? super kotlin.Unit> continuation);

    Object playFullScreenVideo(String path, boolean controls, boolean enableAudio, Continuation<? super kotlin.Unit> continuation);

    Object scanCard(Regex regex, Continuation<? super String> continuation);

    Object promptText(Continuation<? super String> continuation);

    /**
     * selectDocument, capturePhoto and selectImage all take CaptureOptions and all yield a String.
     */
    Object selectDocument(CaptureOptions captureOptions, Continuation<? super String> continuation);

    /**
     * pickTime, pickDate and pickDateTimeRange take a JGODatePickerMode, one of CALENDAR, SPINNER
     * or TEXT.
     */
    Object pickTime(String title, JGOTime time, JGODatePickerMode mode, Continuation<? super JGOTime> continuation);

    Object capturePhoto(CaptureOptions captureOptions, Continuation<? super String> continuation);

    Object share(ShareData shareData, Continuation<? super JGOShareDestination> continuation);

    Object pickDate(String title, JGODate date, JGODate minDate, JGODate maxDate, JGODatePickerMode mode, Continuation<? super JGODate> continuation);

    /**
     * selected is a boxed Integer, so it can be null.
     */
    Object showList(List<String> list, Integer selected, String title, Continuation<? super Integer> continuation);

    Object scanQrCode(Continuation<? super String> continuation);

    Object selectImage(CaptureOptions captureOptions, Continuation<? super String> continuation);

    /**
     * Picks a date and time between the two bounds.
     */
    Object pickDateTimeRange(JgoDateTime dateTime, JgoDateTime minDateTime, JgoDateTime maxDateTime, JGODatePickerMode mode, Continuation<? super JgoDateTime> continuation);
}
