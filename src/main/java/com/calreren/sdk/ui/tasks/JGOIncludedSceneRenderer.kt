package com.calreren.sdk.ui.tasks

import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.box.params.JGONodeAttribute
import kotlinx.coroutines.delay

/**
 * A utility for updating an include node for a locally generated scene.
 */
internal fun renderLocalScene(
    targetBox: JGOIncludeBox,
    sceneData: SceneTarget,
    destSceneTemplate: JGOSceneTemplate,
    renderer: JGOSceneNavigator,
) {
    // Throws if the target has no sceneId.
    val newSceneId = sceneData.sceneId!!
    val newSceneContentId = sceneData.contentId
    val newSceneTransition = sceneData.transition

    JGONodeAttribute.updateValue(targetBox.includeSource, newSceneId.value, notify = false)
    JGONodeAttribute.updateValue(targetBox.contentId, newSceneContentId.toString(), notify = false)

    val scene = targetBox.createScene(destSceneTemplate)
    // When createScene returns null, no scene is activated or prefetched, but the delayed
    // background work still runs.
    scene?.let { scene ->
        targetBox.includedScene.setValue(scene)
        targetBox.transition = newSceneTransition
        scene.detach()
    }

    //  kick off the background image downloads after a small delay (100ms)
    renderer.executor.launchInBackground {
        // Runs on the background scope, so this function returns before the delay ends.
        delay(100)
        renderer.sceneExpirationMonitor?.restartExpirationMonitor()
        renderer.backgroundImageDownloader.startDownloads()
    }

    //  proactively prefetch for the new scene
    scene?.let { renderer.scenePrefetchQueue.addSceneDependencies(it) }
}
