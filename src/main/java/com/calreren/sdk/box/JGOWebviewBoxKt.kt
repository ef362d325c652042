/*
 * Configures a Ktor request from a webview Destination, setting URL, method, optional form body
 * and headers.
 */
package com.calreren.sdk.box

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

fun HttpRequestBuilder.applyDestination(dest: JGOWebviewBox.Destination) {
    url(dest.url)

    method = when (dest.method) {
        JGOWebviewBox.Destination.Method.POST -> {
            // Only POST sends a body, and only when postData is non-null; it goes out as
            // form-urlencoded text.
            if (dest.postData != null) {
                setBody(io.ktor.http.content.TextContent(dest.postData, io.ktor.http.ContentType.Application.FormUrlEncoded))
            }
            HttpMethod.Post
        }
        JGOWebviewBox.Destination.Method.GET -> HttpMethod.Get
    }

    dest.headers.forEach { (key, value) ->
        headers.append(key, value)
    }
}
