/*
 * Maps each kind of Action to an Android side effect and reports whether that effect could be
 * started. The Action is mostly turned into an Intent, which is launched from the main activity
 * supplied by JGOAndroidActivityInteractor. The exceptions are the close action, which runs the
 * Play in-app review flow, and downloads, which are written into Downloads or handed to
 * DownloadManager. Several branches try a second Intent if the first finds no handler. A saved
 * file is announced either by a notification through NotificationDispatcher or by a dialog that
 * suspends the caller until it is dismissed.
 */
package com.calreren.sdk.android

import android.app.Application
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.CalendarContract
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.anggrayudi.storage.file.DocumentFileCompat
import com.anggrayudi.storage.media.FileDescription
import com.anggrayudi.storage.media.MediaStoreCompat
import com.anggrayudi.storage.media.MediaType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.calreren.sdk.Action
import com.calreren.sdk.R
import com.calreren.sdk.SuspendPredicate
import com.calreren.sdk.android.notifications.NotificationDispatcher
import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOAndroidPermissionPrompts
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.util.DataUri
import com.calreren.sdk.util.DefaultColors
import app.support.AppUtils
import com.calreren.sdk.util.Color2
import io.ktor.http.ParametersBuilder
import io.ktor.http.formUrlEncode
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import java.net.URI
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * A SuspendPredicate whose test result means "handled": true once an effect was started, false so
 * the caller can treat the action as unhandled. Activities are started through
 * appDelegate.mainActivity, while packageManager, system services, MediaStore and notifications
 * use appContext.
 */
class JGOAndroidIntentLauncher(
    private val appDelegate: JGOAndroidActivityInteractor,
    private val appContext: Application,
    private val logger: JGOLogger,
    private val notificationManager: NotificationDispatcher
) : SuspendPredicate<Action> {
    /**
     * Each branch returns true as soon as one launch succeeds; otherwise it falls out of the when
     * and reaches the final return false.
     */
    override suspend fun test(action: Action): Boolean {
        when (action) {
            is Action.Sms -> {
                // A recipient such as "5551234" becomes "smsto:5551234"; one that already has the
                // prefix is used as is, so the scheme is never doubled.
                val numberWithPrefix = if (action.recipient.startsWith("smsto:")) {
                    action.recipient
                } else {
                    "smsto:${action.recipient}"
                }
                val uri = Uri.parse(numberWithPrefix)
                val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
                    // An empty or null message adds no sms_body extra, so the messaging app opens
                    // with an empty draft.
                    action.message?.takeIf { it.isNotEmpty() }?.let {
                        putExtra("sms_body", it)
                    }
                }
                if (tryLaunch(intent)) return true
            }
            is Action.Dial -> {
                // Like the SMS branch, only a missing "tel:" scheme is added, so "tel:123" and
                // "123" give the same dial URI.
                val numberWithPrefix = if (action.tel.startsWith("tel:")) {
                    action.tel
                } else {
                    "tel:${action.tel}"
                }
                val uri = Uri.parse(numberWithPrefix)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                if (tryLaunch(intent)) return true
            }
            is Action.Email -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                val mailtoWithPrefix = if (action.mailto.startsWith("mailto:")) {
                    action.mailto
                } else {
                    "mailto:${action.mailto}"
                }
                // Subject and body go in as query parameters only when not blank; with neither,
                // the URI stays a bare mailto address.
                val params = ParametersBuilder()
                action.mailSubject?.takeIf { it.isNotBlank() }?.let {
                    params.append("subject", it)
                }
                action.mailMessage?.takeIf { it.isNotBlank() }?.let {
                    params.append("body", it)
                }
                val builtParams = params.build()
                val uriWithParams = if (builtParams.isEmpty()) {
                    mailtoWithPrefix
                } else {
                    "$mailtoWithPrefix?${builtParams.formUrlEncode().replace("+", "%20")}"
                }
                intent.data = Uri.parse(uriWithParams)
                // The chooser lets the user pick among mail clients; if none is installed,
                // tryLaunch catches ActivityNotFoundException and the branch falls through to
                // false.
                val chooser = Intent.createChooser(intent, "Send email")
                if (tryLaunch(chooser)) return true
            }
            is Action.Uri2 -> {
                val uri = action.uri
                val toolbarColor = action.toolbarColor
                // Without a toolbar color the link opens through an ordinary VIEW intent; with one
                // it opens as a styled Custom Tab.
                if (toolbarColor == null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.parse(uri))

                    // For these links, offer every handler except the excluded app itself.
                    val outputLaunchIntent: Intent =
                        if (uri.contains("links.partner.example")) {
                            val pm = appContext.packageManager
                            val spareIntents = mutableListOf<Intent>()
                            val spareApps = mutableListOf<String>()

                            // Flags 0 lists every activity that can handle the VIEW intent. Each
                            // one except the excluded package gets a copy of the intent pinned to
                            // its own package.
                            for (resolveInfo in pm.queryIntentActivities(intent, 0)) {
                                val info = resolveInfo.activityInfo
                                val app = info.packageName
                                if (app != "com.example.partnerapp") {
                                    val spare = Intent(intent)
                                    spare.setPackage(app)
                                    spareIntents.add(spare)
                                    spareApps.add(app)
                                }
                            }
                            if (spareIntents.isEmpty()) {
                                // If the excluded app was the only handler, nothing is launched
                                // and the action is reported as unhandled.
                                return false
                            }
                            val info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

                            // If the user's default handler is still allowed, the intent goes
                            // straight to it without a chooser. Otherwise a single remaining
                            // handler is used directly.
                            if (info != null && info.activityInfo.packageName in spareApps) {
                                Intent(intent).apply {
                                    `package` = info.activityInfo.packageName
                                }
                            } else if (spareIntents.size == 1) {
                                spareIntents[0]
                            } else {
                                // removeAt(0) runs before toTypedArray, so the first handler is
                                // the chooser's main target and only the rest become
                                // EXTRA_INITIAL_INTENTS. With allowed handlers A and B and no
                                // default, the chooser targets A and lists B as an extra choice,
                                // with neither shown twice.
                                Intent.createChooser(spareIntents.removeAt(0), "Open with...")
                                    .putExtra(
                                        Intent.EXTRA_INITIAL_INTENTS,
                                        spareIntents.toTypedArray<Parcelable>()
                                    )
                            }
                        } else {
                            intent
                        }

                    if (tryLaunch(outputLaunchIntent)) return true
                } else {
                    appDelegate.mainActivity?.let { mainActivity ->
                        val customTabsColorScheme: Int = toolbarColor.toArgb()

                        // Light toolbar colors get the light scheme, others the dark one.
                        val colorScheme = if (customTabsColorScheme.colorLightness > 0.5) {
                            CustomTabsIntent.COLOR_SCHEME_LIGHT
                        } else {
                            CustomTabsIntent.COLOR_SCHEME_DARK
                        }
                        val customTabsAltColor: Int = (
                            if (customTabsColorScheme.colorLightness > 0.5) {
                                DefaultColors.TRANSPARENT
                            } else {
                                DefaultColors.BLACK
                            }
                            ).toArgb()

                        // Title, URL-bar hiding and the share action are all turned off, so the
                        // tab shows only the toolbar color and the page.
                        CustomTabsIntent.Builder()
                            .setColorScheme(colorScheme)
                            .setDefaultColorSchemeParams(
                                CustomTabColorSchemeParams.Builder()
                                    .setToolbarColor(customTabsColorScheme)
                                    .setNavigationBarColor(customTabsAltColor)
                                    .build()
                            )
                            .setShowTitle(false)
                            .setUrlBarHidingEnabled(false)
                            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                            .build()
                            .apply {
                                this.intent.data = Uri.parse(uri)
                            }.also {
                                ContextCompat.startActivity(mainActivity, it.intent, null)
                            }
                    }
                    // This branch reports success without checking startActivity, and without a
                    // main activity no tab is opened.
                    return true
                }
            }
            is Action.AddToCalendar -> {
                // Begin and end are passed as epoch milliseconds from the action's instants; alarm
                // and all-day flags are passed straight through.
                val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, action.title)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, action.startInstant.millis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, action.endInstant.millis)
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, action.isAllDay)
                    .putExtra(CalendarContract.Events.HAS_ALARM, action.alarm)
                // Location, URL and notes are added only when not blank, so the calendar's own
                // fields stay empty instead of holding whitespace.
                action.location?.takeIf { it.isNotBlank() }?.let {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, it)
                }
                action.url?.takeIf { it.isNotBlank() }?.let {
                    intent.putExtra(CalendarContract.Events.CUSTOM_APP_URI, it)
                }
                action.notes?.takeIf { it.isNotBlank() }?.let {
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, it)
                }
                if (tryLaunch(intent)) return true

                // Retry as an edit when no app handles the insert
                intent.action = Intent.ACTION_EDIT
                // The same intent, extras included, is retried with ACTION_EDIT.
                if (tryLaunch(intent)) return true
            }
            is Action.Map2 -> {
                val uriBuilder = Uri.Builder().scheme("geo")
                // With no query, the coordinates become the geo authority, and a missing lat or
                // lng is written as 0.
                val useLatLng = action.query.isNullOrBlank()
                if (useLatLng) {
                    uriBuilder.authority("${action.lat ?: 0},${action.lng ?: 0}")
                } else {
                    uriBuilder.authority("0,0")
                    // With a query and both coordinates, the query labels the point. lat 1.5, lng
                    // 2 and query "Cafe" give authority "0,0" and q "1.5,2(Cafe)". With a query
                    // but no full coordinate pair, the query text alone is searched.
                    if (action.lat != null && action.lng != null) {
                        uriBuilder.appendQueryParameter(
                            "q",
                            "${action.lat},${action.lng}(${action.query})"
                        )
                    } else {
                        uriBuilder.appendQueryParameter("q", action.query)
                    }
                }
                // The zoom level is added the same way on both paths.
                action.zoom?.let { uriBuilder.appendQueryParameter("z", it.toString()) }
                val geoUri = uriBuilder.build()
                val intent = Intent(Intent.ACTION_VIEW, geoUri)
                if (tryLaunch(intent)) return true

                // try fallback
                val uriBuilder2 = Uri.parse("https://www.google.com/maps/search/?api=1").buildUpon()
                if (action.lat != null && action.lng != null) {
                    uriBuilder2.appendQueryParameter("query", "${action.lat},${action.lng}")
                } else {
                    uriBuilder2.appendQueryParameter("query", action.query)
                }
                action.zoom?.let { uriBuilder2.appendQueryParameter("zoom", it.toString()) }
                val intent2 = Intent(Intent.ACTION_VIEW, uriBuilder2.build())
                if (tryLaunch(intent2)) return true
            }
            Action.Back -> {
                val callView = Intent()
                callView.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package" scheme with this app's own package name makes the settings screen
                // show this app's details page.
                callView.data = Uri.fromParts("package", appContext.packageName, null)
                return tryLaunch(callView)
            }
            Action.Close -> {
                // Success here means the review flow was requested and started, not that the user
                // left a review.
                return inAppReview()
            }
            is Action.Download -> {
                val dataUri = action.uri

                val filename = action.filename
                // A data URI is decoded to bytes and MIME type and saved directly, so it never
                // reaches DownloadManager.
                DataUri.parse(dataUri)?.let {
                    return saveFile(it.data, it.mime, filename)
                }

                if (action.uri.startsWith("file:")) {
                    // The path part of a file URI is read fully into memory with okio before it is
                    // copied into Downloads.
                    val path = URI(action.uri).path.toPath()

                    val data: ByteArray = FileSystem.SYSTEM.source(path).buffer().use {
                        it.readByteArray()
                    }

                    // The MIME type comes from the file's extension, lowercased; a missing or
                    // unrecognized extension falls back to application/octet-stream.
                    val mimeType = path.toString().let {
                        val extension = MimeTypeMap.getFileExtensionFromUrl(it)
                        if (extension != null) {
                            MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(extension.lowercase())
                                ?: "application/octet-stream"
                        } else {
                            "application/octet-stream"
                        }
                    }

                    // Save to downloads
                    return saveFile(data, mimeType, filename)
                }

                // Any other URI is queued with DownloadManager into the public Downloads directory
                // under the given filename, showing a notification when it finishes.
                val request = DownloadManager.Request(Uri.parse(action.uri))
                @Suppress("DEPRECATION")
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    action.filename
                )
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE)
                    as DownloadManager

                logger.info("JGOIntents") { "Downloading ${action.uri} to ${action.filename}" }
                downloadManager.enqueue(request)
                // Success means the download was queued, not that it finished.
                return true
            }
        }
        return false
    }

    /**
     * Wraps the Play review flow: a failed request returns false, and a missing main activity also
     * returns false after the request.
     */
    private suspend fun inAppReview(): Boolean {
        val manager = ReviewManagerFactory.create(appContext)
        val request = try {
            manager.requestReview()
        } catch (e: Exception) {
            logger.debug(tag = "JGOIntents", throwable = e) { "inAppReview(): Request failed" }
            return false
        }
        val mainActivity = appDelegate.mainActivity
        return if (mainActivity != null) {
            logger.debug("JGOIntents") { "inAppReview(): Launching in-app review" }
            // launchReview resumes on completion whatever the task's outcome, so reaching the next
            // line means only that the flow ran.
            manager.launchReview(mainActivity, request)
            true
        } else {
            logger.debug("JGOIntents") { "inAppReview(): Launch failed, no main activity" }
            return false
        }
    }

    /**
     * Writes the bytes as a new entry in Downloads, then tells the user by notification or by
     * dialog. Returns false only if the file or its stream cannot be created.
     */
    private suspend fun saveFile(data: ByteArray, mimeType: String, filename: String): Boolean {
        // Append a counter to the name until no download with that name exists
        var i = 1
        var uniqueFilename = filename
        // The suffix goes before the first dot. "report.tar.gz" tries "report-1.tar.gz", then
        // "report-2.tar.gz"; "notes" becomes "notes-1". Each try is rebuilt from the original
        // name, so suffixes do not pile up.
        val dotIndex = filename.indexOf(".")
        while (
            MediaStoreCompat.fromFileName(appContext, MediaType.DOWNLOADS, uniqueFilename) != null
        ) {
            if (dotIndex >= 0) {
                uniqueFilename = filename.substring(startIndex = 0, endIndex = dotIndex) +
                    "-$i" +
                    filename.substring(startIndex = dotIndex)
            } else {
                uniqueFilename = "$filename-$i"
            }
            i += 1
        }

        // The unique name is passed together with the MIME type so the created entry is typed
        // correctly.
        val file = DocumentFileCompat.createDownloadWithMediaStoreFallback(
            appContext,
            FileDescription(uniqueFilename, mimeType)
        )
        if (file == null) {
            logger.error("JGOIntents") { "Could not create file $uniqueFilename" }
            return false
        }

        val stream = file.openOutputStream(appContext)
        if (stream == null) {
            logger.error("JGOIntents") { "Could not open output stream $uniqueFilename" }
            return false
        }

        // use closes the stream even if write throws; such an exception propagates out of test.
        stream.use { it.write(data) }

        if (JGOAndroidPermissionPrompts.areNotificationsEnabled(
                context = appContext
            )
        ) {
            // The current counter is used as both notification id and PendingIntent request code,
            // and then incremented.
            val notificationId = notificationManager.counter++
            val baseBuilder = NotificationCompat.Builder(
                /* context = */ appContext,
                /* channelId = */ "CalrerenChannelId"
            )
                .setAutoCancel(true)
                .setContentIntent(
                    PendingIntent.getActivity(
                        /* context = */ appContext,
                        /* requestCode = */ notificationId,
                        /* intent = */ Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                        /* flags = */ PendingIntentCompat.FLAG_IMMUTABLE_IF_SUPPORTED
                    )
                )
                .setContentText("File saved.")
                .setContentTitle(uniqueFilename)
                .setSmallIcon(R.mipmap.jgo_ic_notification)
                .build()
            // The tag includes the file name, so a notification is identified by its tag and id
            // together.
            notificationManager.postNotification(
                tag = "save:$uniqueFilename",
                id = notificationId,
                notification = baseBuilder
            )
        } else {
            // Without notification permission, a dialog is shown instead. The coroutine suspends
            // until any dismissal, since the OK and View Downloads buttons both close the dialog
            // and fire the dismiss listener. With no main activity, no dialog appears and the file
            // still counts as saved.
            appDelegate.mainActivity?.let { activity ->
                suspendCoroutine { continuation ->
                    MaterialAlertDialogBuilder(activity)
                        .setTitle("File saved")
                        .setMessage(uniqueFilename)
                        .setOnDismissListener { continuation.resume(Unit) }
                        .setNeutralButton("OK", null)
                        .setPositiveButton("View Downloads") { _, _ ->
                            activity.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                        }
                        .create()
                        .show()
                }
            }
        }

        return true
    }

    /**
     * Success means no ActivityNotFoundException was thrown. Callers rely on that false to move on
     * to their fallback intents.
     */
    private fun tryLaunch(intent: Intent): Boolean {
        return try {
            logger.logVerbose(tag = "JGOIntents") { "Launching intent: $intent" }
            appDelegate.mainActivity?.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            logger.debug(tag = "JGOIntents", throwable = e) { "Could not launch intent" }
            false
        }
    }

    companion object
}

/**
 * Channels are passed in the alpha, red, green, blue order that android.graphics.Color.argb
 * expects.
 */
private fun Color2.toArgb(): Int = android.graphics.Color.argb(alpha, red, green, blue)

/**
 * Used only to compare a packed ARGB toolbar color with 0.5 when choosing the Custom Tab scheme.
 */
private val Int.colorLightness: Float get() = AppUtils.colorLightness(this)

// The Play review flow's tasks, awaited in the coroutine
private suspend fun ReviewManager.requestReview(): ReviewInfo = suspendCoroutine { c ->
    requestReviewFlow().addOnCompleteListener { task ->
        if (task.isSuccessful) c.resume(task.result) else c.resumeWithException(task.exception!!)
    }
}

/**
 * The completion listener ignores the task's result, so a failed launch resumes the coroutine just
 * like a successful one.
 */
private suspend fun ReviewManager.launchReview(activity: android.app.Activity, reviewInfo: ReviewInfo) {
    suspendCoroutine<Unit> { c ->
        launchReviewFlow(activity, reviewInfo).addOnCompleteListener { c.resume(Unit) }
    }
}
