/*
 * Implements the dialog service on Android by turning each prompt (alerts, confirms, lists, text,
 * date and time pickers, video, camera and file picks, sharing) into a suspending call. Most
 * methods wrap a dialog in suspendCancellableCoroutine and hand the continuation to small listener
 * classes: a button or set listener resumes it with a value, while a dismiss or cancel listener
 * calls dismissContinuation, which cancels it only if no value arrived first. Camera and file
 * picks go through activityInteractor.awaitActivityResult, launching the intent on the UI thread,
 * and all three pass the resulting URI through transformCapturedImage. Pickers and prompts report
 * a user backing out as a CancellationException rather than a null.
 */
package com.calreren.sdk.android.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.calreren.sdk.R
import com.calreren.sdk.android.JGOAndroidDisplay
import com.calreren.sdk.android.JGOAndroidScanners
import com.calreren.sdk.android.JGOAndroidShareDialog
import com.calreren.sdk.android.ui.view.DateTimePickerView
import com.calreren.sdk.android.ui.view.JGOVideoView
import com.calreren.sdk.box.JGOImageGravity
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.JGOCoilImageBackend
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.DialogService
import com.calreren.sdk.ui.JGODatePickerMode
import com.calreren.sdk.ui.JGODialog.Toast.Duration
import com.calreren.sdk.ui.JGOShareDestination
import com.calreren.sdk.ui.ShareData
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.JGODate
import com.calreren.sdk.util.JGOAndroidFileUtils
import com.calreren.sdk.util.JGOTime
import com.calreren.sdk.util.JgoDateTime
import com.calreren.sdk.util.Timestamp
import app.support.AppUtils
import kotlinx.datetime.TimeZone as TimeZoneRef
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Needs the concrete JGOMainActivity for dialogs, its support fragment manager for the Material
 * pickers, and its package name for the file provider; extension is only handed to the share
 * dialog.
 */
@Suppress("UNCHECKED_CAST")
class JGODialogRenderer(
    val activity: JGOMainActivity,
    val logger: JGOLogger,
    val scanners: JGOAndroidScanners,
    val executor: JGOExecutor,
    val activityInteractor: JGOAndroidActivityInteractor,
    val imageBackend: JGOCoilImageBackend,
    extension: ActionProvider,
) : DialogService {
    override suspend fun scanQrCode(): String = scanners.qrScan()

    override suspend fun scanCard(regex: Regex): String = scanners.cardScan(regex)

    /**
     * Built once with the renderer and reused by every share call.
     */
    val shareDialog = JGOAndroidShareDialog(
        activity = activity,
        logger = logger,
        extension = extension,
    )

    /**
     * Creates an empty temp JPEG in the app's external pictures directory, lets the camera app
     * write into it through a content URI, then transcodes it if the options ask for that.
     */
    override suspend fun capturePhoto(options: CaptureOptions): String {
        // File creation runs on the IO dispatcher; if the external files directory is unavailable,
        // getExternalFilesDir returns null and the capture ends as a cancellation.
        val photoFile: File = withContext(executor.threads.ioDispatcher) {
            // The second-resolution timestamp only prefixes the name; createTempFile appends a
            // unique suffix, so two captures in the same second still get separate files.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val storageDir: File = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ?: throw CancellationException("Could not determine external files dir")
            File.createTempFile(
                "JPEG_${timeStamp}_",
                ".jpg",
                storageDir,
            )
        }

        // The authority must match a FileProvider registered by the app with a root covering the
        // pictures directory; getUriForFile throws when it does not.
        val photoURI = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.joingofileprovider",
            photoFile
        )

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        // The launch is posted to the UI thread inside the block, and this call suspends until the
        // activity result arrives.
        val result = activityInteractor.awaitActivityResult(
            block = {
                val runnable = DialogIntentLauncher(this@JGODialogRenderer, intent)
                activity.runOnUiThread(runnable)
            }
        )
        // The camera writes straight to EXTRA_OUTPUT, so only the result code decides success; the
        // string passed on is the content URI, not a file path.
        if (result.resultCode != Activity.RESULT_OK) {
            throw CancellationException("No photo captured")
        }
        return transformCapturedImage(photoURI.toString(), options)
    }

    /**
     * Toast offers only two lengths, so UpTo is rounded: 2000 ms maps to SHORT, while 2500 ms or
     * more maps to LONG.
     */
    override fun showToast(text: String, duration: Duration) {
        val durationInt = when (duration) {
            Duration.Long -> Toast.LENGTH_LONG
            Duration.Short -> Toast.LENGTH_SHORT
            is Duration.UpTo -> if (duration.millis < 2500) {
                Toast.LENGTH_SHORT
            } else {
                Toast.LENGTH_LONG
            }
        }

        Toast.makeText(activity, text, durationInt).show()
    }

    /**
     * Uses a plain continuation: OK has no click listener and just closes the dialog, so the
     * dismiss listener resumes for OK, back and outside taps alike, and the wait cannot be
     * cancelled from the caller's side.
     */
    override suspend fun showAlert(text: String, okText: String, title: String?) {
        suspendCoroutine { continuation ->
            MaterialAlertDialogBuilder(activity)
                .setTitle(title ?: "")
                .setMessage(text)
                .setOnDismissListener(SuspendDismissListener(continuation))
                .setPositiveButton(okText, null)
                .create()
                .show()
        }
    }

    /**
     * Resolves true or false from the two buttons; the dismiss listener also fires after a button
     * click, but by then the continuation is resumed, so only a close without a button (such as
     * back) cancels the caller.
     */
    override suspend fun confirm(
        text: String,
        okText: String,
        cancelText: String,
        title: String?
    ): Boolean {
        return suspendCancellableCoroutine { continuation ->
            MaterialAlertDialogBuilder(activity)
                .setTitle(title ?: "")
                .setMessage(text)
                .setOnDismissListener { dismissContinuation(this, continuation) }
                .setPositiveButton(okText, ConfirmClickListener(continuation))
                .setNegativeButton(cancelText, CancelClickListener(continuation))
                .create()
                .apply {
                    // Outside taps are ignored, leaving the buttons and the back key as the only
                    // ways to close it.
                    setCanceledOnTouchOutside(false)
                    show()
                }
        }
    }


    /**
     * Returns the index checked when OK is pressed; tapping an item only updates the shared index
     * and leaves the dialog open until a button or back closes it.
     */
    override suspend fun showList(
        options: List<String>,
        previousSelectedIndex: Int?,
        title: String
    ): Int {
        return suspendCancellableCoroutine { continuation ->
            val currentSelectedIndex = Ref.IntRef().apply { element = previousSelectedIndex ?: -1 }
            MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setSingleChoiceItems(
                    options.toTypedArray(),
                    previousSelectedIndex ?: -1,
                    SelectedIndexListener(currentSelectedIndex)
                )
                .setOnDismissListener { dismissContinuation(this, continuation) }
                .setPositiveButton("OK", ContinuationClickListener(continuation, currentSelectedIndex))
                .setNegativeButton("Cancel", DismissButtonListener.INSTANCE)
                .create()
                .apply {
                    // Outside taps are ignored; the Cancel button and back still close the dialog,
                    // and the resulting dismiss cancels the caller.
                    setCanceledOnTouchOutside(false)
                    show()
                }
        }
    }

    /**
     * Shows one masked text field and returns its content on OK; CANCEL, back or any other close
     * without OK cancels the caller through the dismiss listener.
     */
    override suspend fun promptText(): String {
        return suspendCancellableCoroutine { continuation ->
            val editText = EditText(activity)
            // Ten density-independent pixels converted to real pixels so the padding looks the
            // same on any screen density.
            val padding = JGOAndroidDisplay.dpToPixels(10, activity).toInt()
            editText.setPadding(padding, padding, padding, padding)
            editText.gravity = Gravity.LEFT
            editText.setSingleLine(true)
            // The password input variation and the transformation method together keep typed
            // characters hidden.
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            MaterialAlertDialogBuilder(activity)
                .setTitle("")
                .setView(editText)
                .setOnDismissListener {
                    dismissContinuation(this, continuation)
                }
                .setPositiveButton("OK", TextConfirmClickListener(continuation, editText))
                .setNegativeButton("CANCEL", null)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                    show()
                }
        }
    }

    /**
     * Suspends until the full-screen player dialog closes and never cancels on its own; with
     * controls the user leaves via the toolbar arrow or back, without them the dialog closes
     * itself once playback stops after having started.
     */
    override suspend fun playFullScreenVideo(
        path: String,
        controls: Boolean,
        enableAudio: Boolean
    ) {
        suspendCancellableCoroutine { continuation ->
            val contentView = LayoutInflater.from(activity).inflate(
                R.layout.jgo_video_player,
                null,
                false
            )
            val toolbar = contentView.findViewById<Toolbar>(R.id.toolbar)!!.apply {
                setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            }

            val videoView = contentView.findViewById<JGOVideoView>(R.id.video)!!
            val dialog = Dialog(activity, com.google.android.material.R.style.Theme_MaterialComponents_NoActionBar).apply {
                setContentView(contentView)
                // Without controls the back key cannot close the dialog, so only the end of
                // playback does.
                setCancelable(controls)
                setOnDismissListener(ResumeOnDismissListener(continuation))
            }
            toolbar.isVisible = controls
            toolbar.setNavigationOnClickListener(DismissDialogClickListener(dialog))
            // Guards against the initial not-playing state closing an uncontrolled dialog before
            // the video has begun.
            val hasStarted = Ref.BooleanRef()
            videoView.apply {
                setGravity(JGOImageGravity.CONTAIN)
                player.volume = if (enableAudio) 1.0f else 0.0f
                autoplay = true
                useController = controls
                onIsPlayingChanged = { isPlaying ->
                    if (isPlaying) {
                        hasStarted.element = true
                    } else if (hasStarted.element && !controls) {
                        dialog.dismiss()
                    }
                }
                // Marking the video as started on error lets a later not-playing report close an
                // uncontrolled dialog instead of leaving the caller waiting.
                onError = { what ->
                    logger.warn("JGOFullScreenVideoDialog", what) { "Can't play video: $path" }
                    hasStarted.element = true
                }
            }
            // The source is set only after the dialog is shown; autoplay then starts playback once
            // it loads.
            dialog.show()
            videoView.setSource(path)
        }
    }

    /**
     * Combined date-and-time picker hosted in a plain AlertDialog; OK hands the view's state to
     * DateTimeClickListener, and closing the dialog goes to DateTimeDismissResumer.
     */
    override suspend fun pickDateTimeRange(
        initialDate: JgoDateTime,
        minDate: JgoDateTime,
        maxDate: JgoDateTime,
        mode: JGODatePickerMode
    ): JgoDateTime {
        return suspendCancellableCoroutine { continuation ->
            val dateTimePickerView = DateTimePickerView(
                context = activity,
                initialDate = initialDate,
                start = minDate,
                end = maxDate,
                inputMode = mode
            )
            dateTimePickerView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            AlertDialog.Builder(activity)
                .setTitle(null)
                .setView(dateTimePickerView)
                .setOnDismissListener(DateTimeDismissResumer(this, continuation))
                .setPositiveButton("OK", DateTimeClickListener(continuation, dateTimePickerView))
                .setNegativeButton("Cancel", DismissClickListener.INSTANCE)
                .create()
                .apply {
                    // Outside taps are ignored so the result comes only from a button or the back
                    // key.
                    setCanceledOnTouchOutside(false)
                    show()
                }
        }
    }

    /**
     * SPINNER uses the platform TimePickerDialog in 12-hour form; the other modes use a Material
     * picker whose input mode follows the mode.
     */
    override suspend fun pickTime(title: String, initialTime: JGOTime, mode: JGODatePickerMode): JGOTime {
        return suspendCancellableCoroutine { continuation ->
            if (mode == JGODatePickerMode.SPINNER) {
                TimePickerDialog(
                    activity,
                    R.style.SpinnerDialogTheme,
                    TimeSetListener(continuation),
                    initialTime.hour,
                    initialTime.minute,
                    false
                ).apply { setOnCancelListener { dismissContinuation(this@JGODialogRenderer, continuation) } }.show()
            } else {
                MaterialTimePicker.Builder()
                    .setTitleText(title)
                    .setInputMode(
                        when (mode) {
                            // SPINNER never reaches this branch; it is listed only so the when
                            // stays exhaustive.
                            JGODatePickerMode.CALENDAR,
                            JGODatePickerMode.SPINNER -> MaterialTimePicker.INPUT_MODE_CLOCK
                            JGODatePickerMode.TEXT -> MaterialTimePicker.INPUT_MODE_KEYBOARD
                        }
                    )
                    .setHour(initialTime.hour)
                    .setMinute(initialTime.minute)
                    .setTimeFormat(TimeFormat.CLOCK_12H)
                    .build()
                    .apply {
                        addOnPositiveButtonClickListener(TimePickerConfirmListener(continuation, this))
                        // The Material picker also dismisses after a positive click, but the
                        // continuation is already resumed by then, so this call changes nothing.
                        addOnDismissListener { dismissContinuation(this@JGODialogRenderer, continuation) }
                        // showNow commits the picker fragment synchronously rather than scheduling
                        // it.
                        showNow(this@JGODialogRenderer.activity.supportFragmentManager, null)
                    }
            }
        }
    }

    /**
     * Gets a content URI from a picker launched by GetContentRunnable; a result without data, as
     * when the user backs out, becomes a cancellation.
     */
    override suspend fun selectImage(options: CaptureOptions): String {
        val result = activityInteractor.awaitActivityResult(
            block = {
                val runnable = GetContentRunnable(this@JGODialogRenderer)
                activity.runOnUiThread(runnable)
            }
        )
        val uri = result.data?.data?.toString() ?: ""
        if (uri.isBlank()) throw CancellationException("Nothing selected")

        return transformCapturedImage(uri, options)
    }

    /**
     * Same flow as selectImage, except that the options also reach the document launcher.
     */
    override suspend fun selectDocument(options: CaptureOptions): String {
        val result = activityInteractor.awaitActivityResult(
            block = {
                val runnable = OpenDocumentRunnable(this@JGODialogRenderer, options)
                activity.runOnUiThread(runnable)
            }
        )
        val uri = result.data?.data?.toString() ?: ""
        if (uri.isBlank()) throw CancellationException("Nothing selected")

        return transformCapturedImage(uri, options)
    }

    override suspend fun pickDate(
        title: String,
        initialDate: JGODate,
        minDate: JGODate,
        maxDate: JGODate,
        mode: JGODatePickerMode,
    ): JGODate {
        return suspendCancellableCoroutine { cont ->
            // Dates are pinned to noon before being converted to epoch millis for the pickers.
            val paddedInitialDate = JgoDateTime(date = initialDate, time = JGOTime.NOON)
            val paddedMinDate = JgoDateTime(date = minDate, time = JGOTime.NOON)
            val paddedMaxDate = JgoDateTime(date = maxDate, time = JGOTime.NOON)

            // All three bounds become epoch millis at noon UTC, the frame the Material picker uses
            // for its selections.
            val startInstant = AppUtils.dateTimeToEpoch(
                dateTime = paddedMinDate,
                zoneId = TimeZoneRef.UTC,
            ).millis
            val endInstant = AppUtils.dateTimeToEpoch(
                dateTime = paddedMaxDate,
                zoneId = TimeZoneRef.UTC,
            ).millis
            val initialDateMillis = AppUtils.dateTimeToEpoch(
                dateTime = paddedInitialDate,
                zoneId = TimeZoneRef.UTC,
            ).millis
            // The platform spinner takes year, month and day directly; only its limits use the
            // millis computed above.
            if (mode == JGODatePickerMode.SPINNER) {
                DatePickerDialog(
                    activity,
                    R.style.SpinnerDialogTheme,
                    DateSetListener(cont),
                    initialDate.year,
                    initialDate.month - 1,
                    initialDate.day
                ).apply {
                    datePicker.minDate = startInstant
                    datePicker.maxDate = endInstant
                    // Hides the calendar so only the spinners are shown.
                    datePicker.calendarViewShown = false
                    datePicker.spinnersShown = true
                    // Back and the negative button cancel the dialog, which cancels the caller; a
                    // chosen date goes through DateSetListener.
                    setOnCancelListener { dismissContinuation(this@JGODialogRenderer, cont) }
                }.show()
            } else {
                // Material selections sit at UTC midnight, so the forward validator floors the
                // noon start to midnight: 43_200_000 minus floorMod(43_200_000, 86_400_000) gives
                // 0, keeping the first day selectable. The backward validator can keep the noon
                // end, since the last day's midnight is still before it.
                MaterialDatePicker.Builder
                    .datePicker()
                    .setTitleText(title)
                    .setSelection(initialDateMillis)
                    .setInputMode(
                        when (mode) {
                            // SPINNER never reaches this branch; it is listed only so the when
                            // stays exhaustive.
                            JGODatePickerMode.CALENDAR,
                            JGODatePickerMode.SPINNER -> MaterialDatePicker.INPUT_MODE_CALENDAR
                            JGODatePickerMode.TEXT -> MaterialDatePicker.INPUT_MODE_TEXT
                        }
                    )
                    .setCalendarConstraints(
                        CalendarConstraints.Builder()
                            .setOpenAt(initialDateMillis)
                            .setStart(startInstant)
                            .setEnd(endInstant)
                            .setValidator(
                                CompositeDateValidator.allOf(
                                    listOf(
                                        DateValidatorPointForward.from(startInstant - Math.floorMod(startInstant, 86_400_000L)),
                                        DateValidatorPointBackward.before(endInstant),
                                    )
                                )
                            )
                            .build()
                    )
                    .build()
                    .apply {
                        // The picker reports the chosen day's UTC-midnight millis, so converting
                        // back in UTC yields that same calendar date.
                        addOnPositiveButtonClickListener { millis ->
                            cont.resume(
                                AppUtils.epochToDateTime(
                                    timestamp = Timestamp(millis),
                                    timeZone = TimeZoneRef.UTC,
                                ).date
                            )
                        }
                        // Also runs after a positive click, when the continuation is already
                        // resumed and this call changes nothing.
                        addOnDismissListener { dismissContinuation(this@JGODialogRenderer, cont) }
                        showNow(this@JGODialogRenderer.activity.supportFragmentManager, null)
                    }
            }
        }
    }

    /**
     * A null destination from the share dialog means the user backed out.
     */
    override suspend fun share(data: ShareData): JGOShareDestination {
        return shareDialog.share(data) ?: throw CancellationException("User cancelled sharing")
    }

    /**
     * Returns the URI unchanged when no transcode is needed, and falls back to it when the bitmap
     * cannot be loaded or saved; otherwise returns whatever saveBitmapToFile produced.
     */
    suspend fun transformCapturedImage(uri: String, options: CaptureOptions): String {
        if (!options.needsTranscode()) {
            return uri
        }

        val bmp = imageBackend.loadBitmap(
            url = uri,
            targetSize = options.size,
            scale = options.scale
        ) ?: return uri

        return JGOAndroidFileUtils.saveBitmapToFile(
            activity,
            bmp,
            options.quality,
        ) ?: uri
    }

    companion object {
        // Cancels a still-pending continuation when its dialog goes away without a result.
        @JvmStatic
        fun dismissContinuation(
            renderer: JGODialogRenderer,
            continuation: CancellableContinuation<*>
        ) {
            // Dismiss and cancel listeners also fire after a button has delivered a result; the
            // isActive check turns those late calls into no-ops.
            if (continuation.isActive) {
                continuation.cancel(CancellationException("Dismissed"))
            }
        }
    }
}
