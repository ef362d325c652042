/*
 * Pairs the given sink with an eventQueue subject for SDK events; logger is only a constructor
 * parameter.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.JGOSDKEvent
import com.calreren.sdk.util.ObservableSubject

class SdkEventHub(
    logger: JGOLogger,
    val sink: JavaScriptDataBuilder
) {
    val eventQueue = ObservableSubject<JGOSDKEvent>()

    companion object
}
