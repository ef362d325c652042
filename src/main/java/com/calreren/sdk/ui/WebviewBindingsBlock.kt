/*
 * Stores the single WebviewLinkBinding applier under each of the four request-related keys. A
 * change to the URL, post data, method or headers therefore goes through the same code that builds
 * the destination.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOWebviewBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal val WebviewBindingsBlock: BindingsBlock<JGOWebviewBox, WebviewBindTarget> = {
    bind(
        JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL,
        JGONodeAttributeKey.WEBVIEWBOX_POST_DATA,
        JGONodeAttributeKey.WEBVIEWBOX_REQUEST_METHOD,
        JGONodeAttributeKey.WEBVIEWBOX_REQUEST_HEADERS,
        block = WebviewLinkBinding
    )
}
