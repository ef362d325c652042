/*
 * Embeds another scene inside a box. The include source attribute names the scene, the content id
 * attribute selects its content, and the resulting JGOScene is held in the includedScene
 * attribute. On construction the scene is built from the repository's cached template for the
 * active property code. When the source or the content id is invalidated, a REPLACE_INCLUDE action
 * is queued rather than rebuilding in place. The included scene's root box is the only child, and
 * destroying this box destroys that scene first.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOADReplaceInclude
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.network.models.JGOIncludeBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.LayoutView
import com.calreren.sdk.ui.TabContainer
import com.calreren.sdk.box.sceneTarget as sceneRequest

class JGOIncludeBox(
    context: JGOBox.Parameters<JGOIncludeBoxModel>
) : JGOBox(context), TabContainer {
    val includeSource = createAttribute(
        key = BOX_INCLUDE,
        model = context.spec.include,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null,
    )
    val contentId = createAttribute(
        key = BOX_INCLUDE_CONTENTID,
        model = context.spec.contentId,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null,
    )
    val includeParams = createAttribute(
        key = BOX_INCLUDE_PARAMS,
        model = context.spec.params,
        type = JGONodeAttributeValueType.AnyType,
        defaultValue = null,
    )
    /**
     * Holds the live scene instance; it is not bound to the model, and init fills it in.
     */
    val includedScene = JGONodeAttribute<JGOScene?, JGOBox>(
        this,
        BOX_INCLUDED_SCENE_INSTANCE,
        JGONodeAttributeValueType.GenericType<JGOScene?>(),
        null,
        null,
    )
    var transition: JGOTransition? = null

    /**
     * notify = false means setting the first scene during construction triggers no listeners.
     * sceneId and resolvedContentId are getters without backing fields, so they can be read here
     * before their declarations.
     */
    init {
        val sceneRepository = params.scene.context.sceneRepository
        JGONodeAttribute.updateValue(
            includedScene,
            createScene(sceneRepository.getCachedTemplate(sceneId, sceneRepository.propertyManager.activePropertyCode)),
            notify = false,
        )
    }

    /**
     * Returns null when the include source gives no valid scene id, even if a template is passed.
     * The also block passes the scene currently held, not the new one, so creating a replacement
     * destroys the scene that was included before.
     */
    fun createScene(template: JGOSceneTemplate?): JGOScene? {
        val sceneId = sceneId ?: return null

        return JGOScene(
            template = template,
            id = sceneId,
            contentId = resolvedContentId,
            context = params.scene.context,
            parent = this,
        ).also {
            activateScene(scene)
        }
    }

    /**
     * Destroys the included scene before the base teardown; the destroyed check keeps this from
     * running twice.
     */
    override fun destroy() {
        if (destroyed) return
        activateScene(scene)
        super.destroy()
    }

    /**
     * Yields at most one child, the root box of the included scene, and nothing when there is no
     * scene or no box.
     */
    override fun collectChildren(
        context: JGOExpressionContext,
        updateOnly: Boolean,
        includeDetached: Boolean,
    ): Sequence<JGOBox> = includedScene.evaluate(context)?.box?.let(::sequenceOf) ?: emptySequence()

    /**
     * For source or content id changes the base handler is not called. A replace action is queued
     * only when a valid scene id exists, and it passes this box twice.
     */
    override fun invalidateAttribute(key: JGONodeAttributeKey, strongRefsOnly: Boolean) {
        when (key) {
            BOX_INCLUDE, BOX_INCLUDE_CONTENTID -> {
                val sceneId = sceneId
                if (sceneId != null) {
                    params.scene.context.actionQueue.enqueueTypedAction(
                        hint = JGOActionType.REPLACE_INCLUDE,
                        item = JGOADReplaceInclude(
                            JGOCauseType.CT_UNKNOWN,
                            sceneRequest(sceneId, resolvedContentId),
                            this,
                            this,
                        ),
                    )
                }
            }
            else -> super.invalidateAttribute(key, strongRefsOnly)
        }
    }

    fun render(view: View2) {
        bindView(view as LayoutView)
    }

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        BOX_INCLUDE -> includeSource
        BOX_INCLUDE_CONTENTID -> contentId
        BOX_INCLUDED_SCENE_INSTANCE -> includedScene
        BOX_INCLUDE_PARAMS -> includeParams
        else -> super.findAttribute(attrKey)
    }

    /**
     * Checks only the included scene's root box by name; deeper boxes are not searched here.
     */
    override fun findChild(context: JGOExpressionContext, name: String): JGOBox? =
        includedScene.evaluate(context)?.box?.takeIf {
            it.name == name
        }

    override fun invalidateChildVisibility() {
        scene?.detach()
    }

    /**
     * Despite its name, this destroys the given scene; a null scene is ignored.
     */
    private fun activateScene(scene: JGOScene?) {
        scene ?: return

        scene.destroy()
    }

    /**
     * Recomputed on every read from the current include source; it is null when the source does
     * not form a valid id.
     */
    private val sceneId: JGOSceneId?
        get() = JGOSceneId.createOrNull(includeSource.value)

    private val resolvedContentId: JGOContentId?
        get() = JGOContentId.fromStringOrNull(contentId.value)

    val scene: JGOScene?
        get() = includedScene.value
}
