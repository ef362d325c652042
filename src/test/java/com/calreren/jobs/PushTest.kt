package com.calreren.jobs

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calreren.sdk.util.observe2
import com.calreren.sdk.JGOPushIntentService
import com.calreren.start.Host
import com.calreren.start.HostRunner
import com.google.firebase.messaging.RemoteMessage
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Job 13: FCM hands the app's messaging service a token and a message while the app is not on
 * the screen; the message becomes a notification, and tapping it opens the app on the pushed scene.
 * Links to the app (its scheme, a notification's) open their scene, on screen or from the background.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class PushTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = Host.start()
    }

    /** What the launcher does when the user taps the notification: starts its content intent. */
    private fun tapNotification(intent: Intent): Activity {
        ShadowChoreographer.setPaused(true)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get().also { Host.waitFor(2000) }
    }

    @Test
    fun aPushBecomesANotificationThatOpensItsScene() {
        Host.sdk()
        val app = RuntimeEnvironment.getApplication()
        // FCM starts the service named in the manifest for each event.
        val service = Robolectric.buildService(JGOPushIntentService::class.java).create().get()
        service.onNewToken("fcm-token-1")
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("calreren", "true")
                .addData("title", "Example Club")
                .addData("message", "Your table is ready")
                .addData("sceneId", "next")
                .addData("contentId", "42")
                .build()
        )

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        repeat(50) { if (manager.allNotifications.isEmpty()) Host.waitFor(100) }
        val notification = manager.allNotifications.single()
        assertEquals("Your table is ready", notification.extras.getCharSequence("android.text").toString())

        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("notification:?sceneId=next&contentId=42", intent.data.toString())
        val activity = tapNotification(intent)
        repeat(50) { if (Host.texts(activity).none { it.contains("The second scene") }) Host.waitFor(200) }
        assertTrue(Host.texts(activity).toString(), Host.texts(activity).any { it.contains("The second scene") })

        // The stand-in keeps no request headers (x-push-token); the token also travels in each report.
        repeat(30) { if (Host.backend.reports.none { it.jsonObject["push_token"]?.jsonPrimitive?.content == "fcm-token-1" }) Host.waitFor(200) }
        assertTrue(Host.backend.reports.any { it.jsonObject["push_token"]?.jsonPrimitive?.content == "fcm-token-1" })
    }

    @Test
    fun linksOpenTheirSceneOnceWhetherTheAppIsOnScreenOrInTheBackground() {
        val controller = Host.launchController()
        Host.waitFor(1000)
        val opened = mutableListOf<String>()
        Host.sdk().activityState.sceneLoaded.observe2 { opened += "${it.templateId.value}/${it.contentId}" }
        fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // On screen: the activity pauses for the new intent and resumes.
        controller.pause().newIntent(link("cher://open?sceneId=next")).resume()
        Host.waitFor(2000)
        controller.pause().newIntent(link("notification://?sceneId=list&contentId=offer-9")).resume()
        Host.waitFor(2000)
        // From the background: stopped first, restarted with the link.
        controller.pause().stop().newIntent(link("cher://open?sceneId=actions")).restart().resume()
        Host.waitFor(2000)
        controller.pause().stop().newIntent(link("notification://?sceneId=next&contentId=offer-7")).restart().resume()
        Host.waitFor(2000)
        assertEquals(listOf("next/null", "list/offer-9", "actions/null", "next/offer-7"), opened)
    }
}
