package com.calreren.sdk.box

import com.calreren.sdk.box.params.SceneData

/**
 * A scene and its content as a navigation target or report subject, with no transition or params.
 */
fun sceneTarget(sceneId: JGOSceneId?, contentId: JGOContentId?): SceneData = SceneData(sceneId, contentId, null, null)
