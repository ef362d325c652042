/*
 * Defines the closed set of actions the SDK can hand off, each a plain data holder with no
 * behaviour of its own. Action data classes such as JGOADAddToCalendar build one of these cases
 * and pass it to the context's intent launcher.
 */
package com.calreren.sdk

import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.Timestamp

sealed class Action {
    // Opens this app's page in the system settings (open-settings action)
    internal object Back : Action()

    // Starts the Play in-app review flow (request-app-review action)
    internal object Close : Action()

    /**
     * Uri2 is the only case here not marked internal, so code outside the module can create it.
     * Every field except uri defaults to null.
     */
    data class Uri2(
        val uri: String,
        val toolbarColor: Color2? = null,
        val foregroundColor: Color2? = null,
        val backButtonText: String? = null,
        val successAction: String? = null,
        val errorAction: String? = null,
        val targetScreen: String? = null,
    ) : Action() {
        /**
         * Builds a copy with only the uri swapped and every other field kept. This gives the same
         * result as the data class copy(uri = uri).
         */
        fun withUri(uri: String) = Uri2(
            uri = uri,
            toolbarColor = this.toolbarColor,
            foregroundColor = this.foregroundColor,
            backButtonText = this.backButtonText,
            successAction = this.successAction,
            errorAction = this.errorAction,
            targetScreen = this.targetScreen
        )
    }

    internal data class Dial(
        val tel: String,
    ) : Action()

    internal data class Email(
        val mailto: String,
        val mailSubject: String?,
        val mailMessage: String?,
    ) : Action()

    internal data class Sms(
        val recipient: String,
        val message: String?,
    ) : Action()

    /**
     * Title and both timestamps are non-null here. JGOADAddToCalendar checks them before it builds
     * this case.
     */
    internal data class AddToCalendar(
        val title: String,
        val startInstant: Timestamp,
        val endInstant: Timestamp,
        val isAllDay: Boolean,
        val alarm: Boolean,
        val location: String?,
        val notes: String?,
        val url: String?,
    ) : Action()

    internal data class Download(
        val uri: String,
        val filename: String,
    ) : Action()

    internal data class Map2(
        val query: String?,
        val lat: Double?,
        val lng: Double?,
        val zoom: Int?
    ) : Action() {
        /**
         * Prints "Map" as the name instead of the class name Map2.
         */
        override fun toString(): String = "Map(query=$query, lat=$lat, lng=$lng, zoom=$zoom)"
    }
}
