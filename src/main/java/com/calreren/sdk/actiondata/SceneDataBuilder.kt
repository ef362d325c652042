package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneData

/**
 * A navigation target for a scene template and its content, with no initial values.
 */
fun toSceneData(
    templateId: JGOSceneId,
    contentId: JGOContentId?,
    transition: JGOTransition? = null,
): SceneData = SceneData(templateId, contentId, transition, null)
