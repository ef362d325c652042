/*
 * Builds a webview load destination from a box's include URL. The URL is trimmed and, if it is
 * relative, prefixed with the settings server root. A location query parameter is replaced with
 * the device's current coordinates, and a property parameter is stored on the box. The box's
 * current URL and view start time are updated. A placefinder URL gets reset=true once while the
 * return-timeout flag is set. The result is wrapped with method, encoded post data and headers and
 * passed to loadDestination. If the URL is missing or blank, null is passed instead.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOWebviewBox
import com.calreren.sdk.infra.toTimestamp
import io.ktor.http.ParametersBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.URLDecodeException
import io.ktor.http.URLParserException
import io.ktor.http.formUrlEncode
import io.ktor.http.takeFrom

internal val WebviewLinkBinding: Applier<WebviewBindTarget, JGOWebviewBox> = { linkedBox ->
    //update html page
    var url = linkedBox.includeUrl?.trim()
    var navigationDestination: JGOWebviewBox.Destination? = null
    if (url != null && url.isNotBlank()) {
        val params = linkedBox.params
        var fullUrl: String = url
        val isAbsoluteUrl = fullUrl.startsWith("http://") || fullUrl.startsWith("https://")
        if (!isAbsoluteUrl) {
            // url = base + url
            val apiUrlBuilder = params.scene.context.urlFactory
            val rootUrl = apiUrlBuilder.absoluteUrl(apiUrlBuilder.settings.getJpSettingsServer())
            fullUrl = rootUrl + (if (fullUrl.startsWith("/")) "" else "/") + fullUrl
        }
        try {
            // parse the query parameters, filling in the current location
            val urlComponents = URLBuilder().takeFrom(fullUrl).build()
            val builder = ParametersBuilder()
            var didReplaceLocation = false
            // Keys are matched without regard to case but appended back under their original
            // spelling, so "Location" is still replaced and keeps its capital letter.
            for ((key, values) in urlComponents.parameters.entries()) {
                var newValues = values
                val normalizedKey = key.lowercase()
                if (normalizedKey == "location") {
                    // replace the location parameter with the current coordinates, if known
                    val coordinates = params.scene.context.deviceSettings.getLastLocation()?.coordinatesIfValid()
                    // If no coordinates are available, or they are empty, the original values are
                    // kept and the URL is not rebuilt.
                    if (!coordinates.isNullOrEmpty()) {
                        newValues = listOf(coordinates)
                        didReplaceLocation = true
                    }
                } else if (normalizedKey == "property") {
                    // store the value inside the box
                    linkedBox.property = values.firstOrNull()
                }
                builder.appendAll(key, newValues)
            }
            val parameters = builder.build()

            // The URL is serialised again only after a location substitution, so every other URL
            // keeps its original text.
            if (didReplaceLocation) {
                val urlBuilder = URLBuilder(urlComponents)
                urlBuilder.parameters.clear()
                urlBuilder.parameters.appendAll(parameters)
                fullUrl = urlBuilder.toString()
            }
        } catch (e: URLParserException) {
            params.scene.context.logger.reportError(e)
        } catch (e: URLDecodeException) {
            params.scene.context.logger.reportError(e)
        }

        // report view time before changing the url
        linkedBox.currentUrl?.takeIf { it.isNotEmpty() && it != fullUrl }?.let {
            linkedBox.reportViewTime()
        }
        // currentUrl is recorded before any reset parameter is appended. A later run with the same
        // include URL therefore compares equal and reports no view time.
        linkedBox.currentUrl = fullUrl
        linkedBox.viewStartTime = params.scene.context.timeSource.toTimestamp()
        val timeout = params.scene.context.homeSceneTimeout
        if (fullUrl.contains("/placefinder") &&
            timeout.store.isReturnTimeoutResetWebview()) {
            // The flag is cleared here, so the reset parameter is added once; the next placefinder
            // load goes out without it.
            timeout.store.setReturnTimeoutResetWebview(false)

            fullUrl = URLBuilder().takeFrom(fullUrl)
                .apply { parameters.append("reset", "true") }
                .buildString()
        }
        // From here on, url holds the final URL, so the destination below uses it instead of the
        // raw include URL.
        url = fullUrl
    }
    // set the load destination
    navigationDestination = url?.takeIf { it.isNotBlank() }?.let { urlValue ->
        // encode remaining spaces in the final destination URL
        val sanitizedUrl = urlValue.replace(" ", "%20")
        // The method matches without regard to case, so "post" selects POST, while any other
        // value, or none, gives GET. Post data entries a=1 and b=2 encode as "a=1&b=2" in
        // iteration order, and null post data leaves postData null.
        JGOWebviewBox.Destination(
            url = sanitizedUrl,
            method = (linkedBox.requestMethod?.let { method ->
                if (method.equals("POST", ignoreCase = true)) {
                    JGOWebviewBox.Destination.Method.POST
                } else {
                    JGOWebviewBox.Destination.Method.GET
                }
            } ?: JGOWebviewBox.Destination.Method.GET),
            postData = linkedBox.postData?.entries?.map { it.toPair() }?.formUrlEncode(),
            headers = linkedBox.requestHeaders
        )
    }

    loadDestination(navigationDestination)
}
