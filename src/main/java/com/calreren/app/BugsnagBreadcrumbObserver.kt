/*
 * Forwards logger breadcrumbs to a Bugsnag client. Navigation breadcrumbs become Bugsnag
 * navigation breadcrumbs labelled "Navigate"; every other type becomes a manual breadcrumb
 * labelled "Manual".
 */
package com.calreren.app

import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Client
import com.calreren.sdk.infra.JGOLogger.Breadcrumb
import com.calreren.sdk.util.Observer

class BugsnagBreadcrumbObserver(
    private val client: Client,
) : Observer<Breadcrumb> {
    override fun observe(data: Breadcrumb) = data.run {
        val type: BreadcrumbType
        val msg: String
        when (this.type) {
            Breadcrumb.Type.NAVIGATION -> {
                type = BreadcrumbType.NAVIGATION
                msg = "Navigate"
            }
            else -> {
                type = BreadcrumbType.MANUAL
                msg = "Manual"
            }
        }
        client.leaveBreadcrumb(msg, this@run.data, type)
    }
}
