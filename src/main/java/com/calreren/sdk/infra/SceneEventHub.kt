/*
 * Pairs interaction state and scene root with a Unit subject, exposed again under the name events.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.util.ObservableSubject

class SceneEventHub(
    logger: JGOLogger,
    val interactionState: InteractionState,
    val sceneRoot: JGOSceneRoot,
) {
    val eventQueue = ObservableSubject<Unit>()
    val events: ObservableSubject<Unit> = eventQueue

    companion object
}
