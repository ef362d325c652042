/*
 * Turns incoming push data from the notification streams into in-app content or Android
 * notifications. Construction registers the notification channel and subscribes to three streams:
 * new tokens go to the push interactor, deleted-message signals are reported as errors, and data
 * messages marked with "calreren" true are parsed into a push message. Pushes without non-blank
 * text and a scene id are reported as silent and dropped, while the rest are first offered to the
 * app to show in content. Only when the app declines is a notification built: the image download
 * runs in the background, then building, sound playback and posting switch to the foreground
 * dispatcher. The dispatcher's counter gives each notification its id and request code.
 */
package com.calreren.sdk.android.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.calreren.sdk.R
import com.calreren.sdk.android.PendingIntentCompat
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOPushMessage as PushMessage
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.infra.SoundPlayer
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGOAppViewModel
import com.calreren.sdk.ui.JGOImageCaptureScale
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.observe2
import kotlinx.coroutines.withContext

/**
 * All wiring happens in init, so the streams are observed as soon as an instance exists and no
 * further call is needed.
 */
class JGOFirebaseMessaging(
    private val logger: JGOLogger,
    private val interactionState: InteractionState,
    private val appContext: Context,
    private val report: JGOReports,
    private val soundPlayer: SoundPlayer,
    private val executor: JGOExecutor,
    private val appViewModel: JGOAppViewModel,
    firebaseMessagingEvents: NotificationStreams,
    private val androidNotificationManager: NotificationDispatcher
) {

    /** Shows and cancels this app's notifications. */
    internal val notifications: NotificationDispatcher get() = androidNotificationManager

    companion object {
        private const val TAG = "JGOFirebaseMessaging"
        /**
         * The same id is used to create the channel and for every NotificationCompat.Builder. On
         * Android O and above both must match, or the notifications target a channel that does not
         * exist and are not shown.
         */
        internal const val CALREREN_CHANNEL_ID = "CalrerenChannelId"
    }

    /**
     * The channel is created before the observers are attached, so it is already in place when any
     * message is handled.
     */
    init {
        createNotificationChannel()
        firebaseMessagingEvents.tokenSignals.observe2 { onNewToken(it) }
        firebaseMessagingEvents.messageSignals.observe2 { remoteMessage ->
            if (remoteMessage.data.getOrDefault("calreren", "false").toBoolean()) {
                for (key in remoteMessage.data.keys) {
                    logger.debug(TAG, null) { "Received message > app active? ${interactionState.isActive()}" }
                    logger.verbose(TAG) { ".....$key: ${remoteMessage.data[key]}" }
                }
                // a push without text or scene is a silent push
                val pushMessage = remoteMessage.data.run {
                    // Blank text counts as missing, and sceneId is parsed only when text exists.
                    // For example, a message of "  " with sceneId "x" yields null here, so the
                    // push is treated as silent.
                    val text = this["message"]?.takeIf { it.isNotBlank() }
                    val sceneId = text?.let { JGOSceneId.createOrNull(this["sceneId"]) }
                    if (text == null || sceneId == null) {
                        null
                    } else {
                        PushMessage(
                            title = this["title"] ?: "",
                            message = text,
                            sceneId = sceneId,
                            contentId = JGOContentId.fromStringOrNull(this["contentId"]),
                            smsKeyword = this["smsKeyword"],
                            imageUrl = this["image_url"]
                        )
                    }
                }
                if (pushMessage == null) {
                    report.reportInfo(JGOReportEventType.PUSH, "Received a silent push, ignoring this push")
                    // This returns from this one invocation of the observer lambda only, so the
                    // stream stays observed for later messages.
                    return@observe2
                }

                val message = pushMessage.message
                // The title falls back from the push title, if non-blank, to the app_name string,
                // then jgo_app_name, then "". Lookup exceptions are swallowed, so a failing
                // resource only moves on to the next fallback.
                val title = pushMessage.title.takeIf { it.isNotBlank() } ?: appContext.let { context ->
                    var title: String? = null
                    try {
                        title = context.getString(R.string.app_name)
                    } catch (e: Exception) {
                    }
                    if (title == null) {
                        try {
                            title = context.getString(R.string.jgo_app_name)
                        } catch (ex: Exception) {
                        }
                    }
                    title
                } ?: ""
                val carryPageId = pushMessage.sceneId
                val cartId = pushMessage.contentId
                val carryKeyword = pushMessage.smsKeyword
                val imageUrl = pushMessage.imageUrl

                // This is the parsed push with its title replaced by the resolved fallback, so the
                // in-app path and the notification show the same title.
                val pushModel = PushMessage(
                    title = title,
                    message = message,
                    sceneId = carryPageId,
                    contentId = cartId,
                    smsKeyword = carryKeyword,
                    imageUrl = imageUrl
                )

                // When the app shows the push itself, nothing below runs, and the notification
                // counter is not advanced.
                if (appViewModel.pushInteractor.showPushInContentIfVisible(pushModel)) {
                    // the push is shown inside the app, no notification needed
                    return@observe2
                }

                // CLEAR_TASK together with NEW_TASK makes a tap on the notification start the
                // activity in a fresh task, clearing any existing task for it.
                val flags: Int = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The target activity is looked up by name at runtime. If that class is absent,
                // JGOMainActivity opens instead.
                val galleryClass = try {
                    Class.forName("com.calreren.app.MainActivity")
                } catch (e: ClassNotFoundException) {
                    // fall back to our default activity if we can't find this class
                    JGOMainActivity::class.java
                }

                val componentName = ComponentName(appContext, galleryClass)
                val notificationIntent: Intent = Intent.makeMainActivity(componentName).also {
                    it.flags = flags
                }

                // add sceneId, contentId, smsKeyword to the notification url
                val uriBuilder = Uri.Builder()
                    .scheme("notification")
                    .appendQueryParameter("sceneId", carryPageId.value)
                // Only sceneId is always added, and the optional parameters appear only when
                // non-null. For example, scene s1 with keyword K and no content gives
                // notification:?sceneId=s1&smsKeyword=K.
                if (cartId != null) {
                    uriBuilder.appendQueryParameter("contentId", cartId.id)
                }
                if (carryKeyword != null) {
                    uriBuilder.appendQueryParameter("smsKeyword", carryKeyword)
                }
                // This is a post-increment, so the first notification uses the counter's starting
                // value. Reusing the value as the request code keeps PendingIntents separate even
                // when two pushes build identical URIs.
                val messageCounter = androidNotificationManager.counter++
                notificationIntent.data = uriBuilder.build()
                val requestCode: Int = messageCounter
                val notificationId: Int = messageCounter

                val contentIntent = PendingIntent.getActivity(
                    appContext,
                    requestCode,
                    notificationIntent,
                    PendingIntentCompat.FLAG_IMMUTABLE_IF_SUPPORTED
                )
                logger.verbose(TAG) { "....notificationIntent= $notificationIntent" }
                // The builder is created here on the observer's thread and finished inside the
                // background block, because its style and large icon depend on the download
                // result.
                val builder = NotificationCompat.Builder(appContext, CALREREN_CHANNEL_ID)
                builder.setAutoCancel(true)
                builder.setContentIntent(contentIntent)
                builder.setContentText(message)

                builder.setContentTitle(title)
                builder.setSmallIcon(R.mipmap.jgo_ic_notification)
                // The observer returns right away, and the notification appears only after the
                // image attempt has finished.
                executor.launchInBackground {
                    // Get Notification image
                    val imageBitmap: Bitmap? = if (imageUrl.isNullOrBlank()) {
                        null
                    } else {
                        logger.debug(TAG, null) { "Downloading image for notification: $imageUrl" }
                        SdkDelegate.getInstance().imageBackend.loadBitmap(
                            url = imageUrl,
                            targetSize = null,
                            scale = JGOImageCaptureScale.CONTAIN
                        ).also { bitmap ->
                            if (bitmap == null) {
                                logger.warn(TAG, null) { "Image download failed: $imageUrl" }
                            } else {
                                logger.verbose(TAG) { "Image download succeeded: $imageUrl" }
                            }
                        }
                    }

                    // Without an image, BigTextStyle lets a long message expand. With an image,
                    // the bitmap is set as both large icon and big picture, and bigLargeIcon(null)
                    // hides the large icon while expanded. The cast selects the Bitmap overload.
                    if (imageBitmap == null) {
                        val namesStyle = NotificationCompat.BigTextStyle()
                        namesStyle.bigText(message)
                        builder.setStyle(namesStyle)
                    } else {
                        builder.setLargeIcon(imageBitmap)

                        val bigPictureStyle = NotificationCompat.BigPictureStyle()
                        bigPictureStyle.bigPicture(imageBitmap)
                        bigPictureStyle.bigLargeIcon(null as Bitmap?)
                        builder.setStyle(bigPictureStyle)
                    }
                    // Building, MediaPlayer work and posting all run on the foreground dispatcher.
                    withContext(executor.foregroundDispatcher) {
                        val n = builder.build()

                        var soundPlayed = false
                        // The value names an asset file opened from soundPlayer.context. A missing
                        // or empty "sound" entry skips the custom sound.
                        remoteMessage.data["sound"]?.takeIf { soundFile ->
                            soundFile.isNotEmpty()
                        }?.also { soundFile ->
                            try {
                                // The previous player is stopped if still playing and released
                                // before the new one replaces it.
                                soundPlayer.mediaPlayer
                                    ?.also { mp ->
                                        if (mp.isPlaying) mp.stop()
                                        mp.release()
                                        soundPlayer.mediaPlayer = null
                                    }
                                val mediaPlayer = MediaPlayer()
                                // If opening, preparing or starting fails, the new player is
                                // released and the error rethrown. The outer catch then swallows
                                // it, leaving soundPlayer.mediaPlayer null and soundPlayed false.
                                try {
                                    soundPlayer.context.assets.openFd(soundFile).use { descriptor ->
                                        mediaPlayer.setDataSource(
                                            descriptor.fileDescriptor,
                                            descriptor.startOffset,
                                            descriptor.length
                                        )
                                    }
                                    mediaPlayer.prepare()
                                    mediaPlayer.setVolume(1f, 1f)
                                    mediaPlayer.start()
                                } catch (e: Exception) {
                                    mediaPlayer.release()
                                    throw e
                                }
                                soundPlayer.mediaPlayer = mediaPlayer
                                soundPlayed = true
                            } catch (e: Exception) {
                            }
                        }
                        n.flags = Notification.FLAG_AUTO_CANCEL
                        // The system sound and lights are added only when no custom sound started,
                        // so the two never play for the same push.
                        if (!soundPlayed) {
                            // set the system default sound
                            n.defaults = n.defaults or Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS
                        }
                        logger.debug(TAG, null) { "....soundPlayed Successful? $soundPlayed" }
                        // The id comes from the counter, so each push posts a new notification
                        // rather than replacing one with the same tag. A missing content id
                        // appears in the tag as the text null.
                        androidNotificationManager.postNotification(
                            tag = "scene:${carryPageId}+content:$cartId",
                            id = notificationId,
                            notification = n
                        )
                    }
                }
            }
        }
        // The signal carries no data used here. Each one becomes a single error report through the
        // push interactor's reports.
        firebaseMessagingEvents.unitSignals.observe2 {
            appViewModel.pushInteractor.reports.reportError(JGOReportEventType.PUSH, "Received deleted messages notification")
        }
    }

    /**
     * The token is passed through unchanged, and nothing is stored here.
     */
    private fun onNewToken(token: String) {
        appViewModel.pushInteractor.onNewToken(token)
    }

    /**
     * Runs at start, so the channel exists before the first notification is posted, also when the
     * token was received in an earlier run.
     */
    private fun createNotificationChannel() {

        // Create a Notification Channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // High importance lets these notifications make sound and pop up as heads-up
            // notifications.
            val importance = NotificationManager.IMPORTANCE_HIGH
            // This is the same resource tried first for titles. Here the lookup is not wrapped in
            // try, so an exception would propagate out of init.
            val channelName = appContext.getString(R.string.app_name)
            val channel = NotificationChannel(
                CALREREN_CHANNEL_ID, // The id of the channel.
                channelName, // The user-visible name of the channel.
                importance
            )
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager =
                appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists only updates its user-visible name, so
            // running this on every construction keeps the importance set the first time.
            notificationManager.createNotificationChannel(channel)
        }
    }
}
