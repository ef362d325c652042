/*
 * Navigates to a scene named by the action's parameters, replacing the enclosing include's scene
 * when the acting scene is nested inside one. execute first resolves the destination and does
 * nothing if it is missing or invalid. It then checks whether the root box's parent box has a box
 * parent of its own, and sends the include case to doReplaceParentScene and every other case to
 * the scene stack. The replace path needs an include box and a ready template from
 * JGOADReplaceRootScene before it calls taskScheduler.navigate.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.JGOADReplaceRootScene.Companion.ParamIndex
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.asSceneId
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.toSceneData

class JGOADReplaceParentScene(val params: ActionParams) : Action {

    // the transition is read from parameter index 2
    val transition = JGOTransition.parse(
        params.resolveAttribute(2).asString()
    )

    override suspend fun execute(context: SdkContext) {
        val sceneData = resolveDestination() ?: return
        val rootBox = params.box.params.scene.box
        // The box enclosing the scene's root box, or null when that parent is not a JGOBox.
        val target = rootBox.parent as? JGOBox
        // if an include flow is detected, replace the parent scene
        if (target?.parent is JGOBox) {
            doReplaceParentScene(sceneData, context)
        } else {
            // otherwise run the scene through the scene stack
            context.sceneStack.runBox(
                target = sceneData,
                sdk = context,
                cause = params.causeType,
                box = params.box,
            )
        }
    }

    suspend fun doReplaceParentScene(
        sceneData: SceneData,
        context: SdkContext,
    ) {
        // This re-reads the same parent as execute, so the method still checks its input when
        // called directly; a parent that is not an include is reported as a content error, not a
        // warning.
        val target = params.box.params.scene.box.parent as? JGOBox
        if (target == null) {
            context.logger.warn("JGOADReplaceParentScene", null) {
                "replaceParentScene($sceneData): Target box not found"
            }
            return
        }
        if (target !is JGOIncludeBox) {
            context.logger.report(
                JGOLogger.ReportedError.Severity.CONTENT,
                RuntimeException("Cannot replace include, not an include box"),
            )
            return
        }
        // getOrNull turns a failed template lookup into null, which the warning below handles.
        val template = JGOADReplaceRootScene.getReadyTemplate(sceneData.sceneId, context).getOrNull()
        if (template == null) {
            context.logger.warn("JGOADReplaceParentScene", null) {
                "replaceParentScene($sceneData): Ready template not found"
            }
            return
        }
        // The include box's current scene is rebuilt from its template and content ids; an include
        // with no scene passes null.
        context.taskScheduler.navigate(
            to = target.scene?.run { toSceneData(templateId, contentId) },
            from = sceneData,
            box = target,
            template = template,
        )
    }

    fun resolveDestination(): SceneData? {
        // Yields null when the id is missing or fails isValidId; a missing content id falls back
        // to the acting scene's own.
        val id = params.resolveEnum(ParamIndex.SCENE_ID).asSceneId()
        return when {
            id == null -> null
            !JGOSceneTemplate.isValidId(id) -> null
            else -> toSceneData(
                id,
                params.resolveEnum(ParamIndex.CONTENT_ID).asContentId()
                    ?: params.box.params.scene.contentId,
                transition,
            )
        }
    }

    override fun toString(): String {
        val dest = resolveDestination()
        // With a destination this gives "NAV>>dest=" plus the scene data, without one just "NAV>",
        // followed by ";" and the cause's wire name.
        return "NAV>${dest?.let { ">dest=$dest" } ?: ""};${JGOCauseType.toWireName(params.causeType)}"
    }

    companion object
}
