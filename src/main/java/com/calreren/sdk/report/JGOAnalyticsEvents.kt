package com.calreren.sdk.report

import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.infra.JGOSession
import com.calreren.sdk.ui.RootSceneViewModel
import com.calreren.sdk.ui.Splash
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.observe2

/**
 * Publishes login events and root scene changes as analytics events on one subject. Subscriptions
 * start when the object is constructed.
 */
class JGOAnalyticsEvents(session: JGOSession, root: JGOSceneRoot, executor: JGOExecutor) {

    val events = ObservableSubject<Any>()

    init {
        // Every login event publishes a new Login. None of the event's own data is passed
        // on.
        session.loginEvents.observe2 { events.publish(Login()) }

        executor.launchInBackground {
            root.rootState.collect {
                // Root states other than RootSceneViewModel and Splash publish nothing.
                when (it) {
                    is RootSceneViewModel -> {
                        // Falls back to the template's scene id when no scene template name is available.
                        val name = root.currentScene?.template?.name ?: it.templateId.value
                        events.publish(
                            ScreenView(
                                screenName = name,
                                screenClass = "Scene"
                            )
                        )
                    }
                    is Splash -> {
                        events.publish(
                            ScreenView(
                                screenName = "Splash",
                                screenClass = "Splash"
                            )
                        )
                    }
                }
            }
        }
    }

}
