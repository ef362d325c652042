package com.calreren.sdk.assets

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.calreren.sdk.network.JGOEagerFileCache

/**
 * Resolves asset names to the app's raw resources, returning paths of the form "rawresource:///<id>".
 */
internal class AppResourceResolver(private val app: Application) : JGOCachePathResolver {
    override fun resolvePath(
        name: String,
        scope: JGOEagerFileCache.Scope,
    ): String? {
        // Raw resources can't have extensions so strip them away
        val trimmedUrl = name.substringBefore('.', missingDelimiterValue = name)
        val resourceId = app.getRawResId(trimmedUrl)
        // getIdentifier returns 0 when no raw resource matches, and ID_NULL is 0.
        if (resourceId != Resources.ID_NULL) {
            return "rawresource:///$resourceId"
        }
        return null
    }
}

private fun Context.getRawResId(resourcesName: String) =
    if (resourcesName.isNotBlank()) {
        applicationContext.resources.getIdentifier(resourcesName, "raw", packageName)
    } else {
        Resources.ID_NULL
    }
