/*
 * Models each dialog the SDK can show as a value whose render method suspends on a DialogService
 * call and returns that dialog's result type. Callers build a subclass and call render with a
 * DialogService, and the subclass passes its fields to one matching service method. Result types
 * are set in each supertype: Unit for alerts, toasts and video, Boolean for Confirm, date and time
 * types for the pickers, Int for ListPicker, String for prompts, scans and file picks, and
 * JGOShareDestination for Share. Because the hierarchy is sealed, a when over JGODialog can be
 * exhaustive.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.util.JGODate
import com.calreren.sdk.util.JGOTime
import com.calreren.sdk.util.JgoDateTime

sealed class JGODialog<T> {
    /**
     * The caller gets the service's answer as T from this suspend call rather than through a
     * callback.
     */
    abstract suspend fun render(dialogs: DialogService): T

    data class Message(val msg: String, val btnText: String = "OK", val title: String? = null)
        : JGODialog<Unit>() {
        override suspend fun render(dialogs: DialogService) {
            dialogs.showAlert(msg, btnText, title)
        }

        /**
         * require throws IllegalArgumentException when text is blank, so Message("  ") fails as it
         * is built, while the default btnText "OK" passes and title may stay null.
         */
        init {
            require(msg.isNotBlank())
            require(btnText.isNotBlank())
        }
    }

    data class Toast(val msg: String, val duration: Duration)
        : JGODialog<Unit>() {
        /**
         * Short and Long are singletons, and UpTo carries a millisecond count such as UpTo(1500)
         * with no range check here.
         */
        sealed class Duration {
            object Short : Duration()
            object Long : Duration()
            data class UpTo(val millis: Int) : Duration()
        }
        override suspend fun render(dialogs: DialogService) {
            dialogs.showToast(msg, duration)
        }
    }

    data class Confirm(
        val message: String,
        val confirmBtn: String,
        val denyBtn: String,
        val title: String?
    ) : JGODialog<Boolean>() {
        /**
         * The Boolean result comes unchanged from dialogs.confirm.
         */
        override suspend fun render(dialogs: DialogService) =
            dialogs.confirm(message, confirmBtn, denyBtn, title)

        /**
         * title has no default and may be null, so only the three text fields are checked.
         */
        init {
            require(message.isNotBlank())
            require(confirmBtn.isNotBlank())
            require(denyBtn.isNotBlank())
        }
    }

    data class Share(
        val shareData: ShareData,
    ) : JGODialog<JGOShareDestination>() {
        override suspend fun render(dialogs: DialogService) = dialogs.share(shareData)
    }

    data class FullScreenVideo(
        val path: String,
        val controls: Boolean,
        val audioEnabled: Boolean
    ): JGODialog<Unit>(){
        override suspend fun render(dialogs: DialogService) {
            dialogs.playFullScreenVideo(path, controls, audioEnabled)
        }
    }

    data class DatePicker(
        val title: String?,
        val selectedDate: JGODate,
        val start: JGODate,
        val end: JGODate,
        val datePickerMode: JGODatePickerMode,
    ) : JGODialog<JGODate>() {
        override suspend fun render(dialogs: DialogService) =
            dialogs.pickDate(title, selectedDate, start, end, datePickerMode)
    }

    data class TimePicker(
        val title: String?,
        val selectedDate: JGOTime, val inputMode: JGODatePickerMode
    ) : JGODialog<JGOTime>() {
        override suspend fun render(dialogs: DialogService) =
            dialogs.pickTime(title, selectedDate, inputMode)
    }

    data class DateTimePicker(
        val title: String?,
        val selectedDate: JgoDateTime,
        val start: JgoDateTime,
        val end: JgoDateTime,
        val inputMode: JGODatePickerMode
    ) : JGODialog<JgoDateTime>() {
        override suspend fun render(dialogs: DialogService) =
            dialogs.pickDateTimeRange(selectedDate, start, end, inputMode)
    }

    /**
     * With no parameters, a single shared instance serves every text prompt.
     */
    object TextPrompt : JGODialog<String>(){
        override suspend fun render(dialogs: DialogService) = dialogs.promptText()
    }
    /**
     * initialIndex may be null, and the chosen Int comes from showList.
     */
    data class ListPicker(val items: List<String>, val initialIndex: Int?, val title: String?, val trigger: BoxBindTarget?) : JGODialog<Int>() {
        override suspend fun render(dialogs: DialogService) =
            dialogs.showList(items, initialIndex, title)
    }

    object QrScan : JGODialog<String>(){
        override suspend fun render(dialogs: DialogService) = dialogs.scanQrCode()
    }

    /**
     * The regex is handed to scanCard unchanged.
     */
    data class ScanCard(val regex: Regex) : JGODialog<String>(){
        override suspend fun render(dialogs: DialogService) = dialogs.scanCard(regex)
    }

    /**
     * CapturePhoto, SelectImage and SelectDocument all take CaptureOptions and return the String
     * from their service method.
     */
    data class CapturePhoto(val options: CaptureOptions) : JGODialog<String>(){
        override suspend fun render(dialogs: DialogService) = dialogs.capturePhoto(options)
    }

    data class SelectImage(val options: CaptureOptions) : JGODialog<String>(){
        override suspend fun render(dialogs: DialogService) = dialogs.selectImage(options)
    }

    data class SelectDocument(val options: CaptureOptions) : JGODialog<String>(){
        override suspend fun render(dialogs: DialogService) = dialogs.selectDocument(options)
    }

}
