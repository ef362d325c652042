/*
 * Registers a JGOHotspotSuggestionListener1, built from the same three arguments, with the scene
 * notifier when constructed, and keeps nothing else.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.observe2

class JGOHotspotSuggestionListener(sceneGlobals: SceneGlobals, suggester: NetworkListenerRegistry, logger: JGOLogger) {
    init {
        sceneGlobals.notifier.observe2(JGOHotspotSuggestionListener1(sceneGlobals, suggester, logger))
    }
}
