/*
 * Stamps each Bugsnag event with a fixed severity and with the property code and name under the
 * "app" tab.
 */
package com.calreren.app

import com.bugsnag.android.Severity
import com.bugsnag.android.Event
import com.bugsnag.android.OnErrorCallback
import com.calreren.sdk.infra.topItem
import com.calreren.sdk.property.JGOProperty

class BugsnagErrorCallback(
    private val severity: Severity,
    private val prop: JGOProperty,
    private val app: JGOApplication,
) : OnErrorCallback {
    override fun onError(event: Event): Boolean {
        event.severity = severity
        event.addMetadata("app", "propCode", prop.propertyCode.rawValue)
        event.addMetadata("app", "propName", prop.propName)
        // The root scene name is added only when the scene stack, its top item and that item's
        // name are all non-null.
        app.sceneStack?.topItem?.name?.let { event.addMetadata("app", "rootScene", it) }
        // Returning true lets Bugsnag send the event.
        return true
    }
}
