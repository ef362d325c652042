/*
 * Holds a scene's stack, action queue and root; logger and interactionState are only constructor
 * parameters.
 */
package com.calreren.sdk.infra

class SceneContext(
    logger: JGOLogger,
    interactionState: LoadingState,
    val sceneStack: BoxRuntime,
    val actionQueue: JGOActionQueue,
    val sceneRoot: JGOSceneRoot,
) {
    companion object
}
