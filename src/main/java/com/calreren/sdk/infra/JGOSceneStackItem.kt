/*
 * Serializable entry of the scene stack that pairs a scene target with the saved instance state of
 * its boxes. The secondary constructor turns any SceneTarget into an item. It reuses the source's
 * saved-state map when the source is already an item, so both items share that map.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.ContentIdSerializer
import com.calreren.sdk.box.JGOBoxInstanceState
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.SceneIdSerializer
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.network.models.JGOValueModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * sceneId is serialized under the name templateId through SceneIdSerializer. Optional fields
 * default to null and an empty map, so an item can be built from a sceneId alone.
 */
@Serializable
class JGOSceneStackItem(
    @SerialName("templateId")
    @Serializable(SceneIdSerializer::class)
    override val sceneId: JGOSceneId?,
    @Serializable(ContentIdSerializer::class)
    override val contentId: JGOContentId? = null,
    override val transition: JGOTransition? = null,
    override val params: JGOValueModel? = null,
    val savedInstanceState: MutableMap<String, JGOBoxInstanceState> = mutableMapOf(),
) : SceneTarget {
    // Helper constructor for when the concrete type does not matter
    constructor(sceneData: SceneTarget) : this(
        sceneData.sceneId,
        sceneData.contentId,
        sceneData.transition,
        sceneData.params,
        (sceneData as? JGOSceneStackItem)?.savedInstanceState ?: mutableMapOf(),
    )

    /**
     * Prints sceneId under the label templateId to match its serialized name, and leaves params
     * out of the output.
     */
    override fun toString(): String =
        "JGOSceneStackItem(templateId=$sceneId, contentId=$contentId, transition=$transition, " +
            "savedInstanceState=$savedInstanceState)"
}
