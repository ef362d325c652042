package com.calreren.app

import com.bugsnag.android.Severity
import com.bugsnag.android.q0_2
import com.bugsnag.android.q1_2
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.topItem
import com.calreren.sdk.property.JGOProperty

class BugsnagErrorCallback(
    private val severity: Severity,
    private val prop: JGOProperty,
    private val app: JGOApplication,
) : q1_2 {
    override fun a(event: q0_2) {
        event.a.s.d = severity
        // Every reported event carries the property code and name under the "app" tab.
        event.a("app", "propCode", prop.propertyCode.value)
        event.a("app", "propName", prop.propName)
        // rootScene is left out when there is no scene stack or it is empty.
        app.sceneStack?.topItem?.let { SceneTarget.describe(it) }?.let { event.a("app", "rootScene", it) }
    }
}
