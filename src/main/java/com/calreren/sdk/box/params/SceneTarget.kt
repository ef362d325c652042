/*
 * Describes a target scene with optional content, parameters and transition. Two targets count as
 * the same when both ids match, whatever their parameters or transition.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.network.models.JGOValueModel

/**
 * Represents an intent to transition to another scene or content
 */
interface SceneTarget {
    val sceneId: JGOSceneId?
    val contentId: JGOContentId?
    val name: String?
        get() = when {
            // With content, the name joins the string forms of both ids with a comma; otherwise it
            // is the scene id's value, or null without a scene id.
            contentId != null -> "$sceneId,$contentId"
            else -> sceneId?.value
        }
    val params: JGOValueModel?
    val transition: JGOTransition?
    fun isSameTarget(other: SceneTarget): Boolean =
        sceneId == other.sceneId && contentId == other.contentId
}
