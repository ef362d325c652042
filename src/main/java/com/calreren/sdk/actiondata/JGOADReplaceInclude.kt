/*
 * Replaces the scene shown inside an include box with a destination scene, handing the switch to
 * the task scheduler's navigate. Destination ids and target box come either from fixed values
 * (StaticParams, built by the secondary constructor) or are read from action attributes on each
 * access (DynamicParams). execute resolves the destination and fetches a ready template through
 * JGOADReplaceRootScene.getReadyTemplate. It then requires an include box and drops TTL-caused
 * refreshes whose include now shows another scene. The source scene is captured once at
 * construction and appears only in toString.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asBox
import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.toSceneData
import com.calreren.sdk.actiondata.asSceneId
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose

internal class JGOADReplaceInclude(
    private val box: JGOBox?,
    private val transition: JGOTransition?,
    private val causeType: JGOCauseType,
    private val params: Params,
) : Action {
    sealed interface Params {
        val destinationSceneId: JGOSceneId?
        val destinationContentId: JGOContentId?
        val targetBox: JGOBox?
    }

    data class StaticParams(
        override val destinationSceneId: JGOSceneId?,
        override val destinationContentId: JGOContentId?,
        override val targetBox: JGOBox?,
    ) : Params

    /**
     * Each getter resolves its attribute again on every read. Scene and content ids use
     * JGOADReplaceRootScene's parameter indexes, while the box uses attribute 3.
     */
    data class DynamicParams(private val params: ActionParams) : Params {
        override val destinationSceneId: JGOSceneId?
            get() = params.resolveEnum(JGOADReplaceRootScene.Companion.ParamIndex.SCENE_ID).asSceneId()

        override val destinationContentId: JGOContentId?
            get() = params.resolveEnum(JGOADReplaceRootScene.Companion.ParamIndex.CONTENT_ID).asContentId()

        override val targetBox: JGOBox?
            get() = params.resolveAttribute(3).asBox()
    }

    /**
     * Computed during construction and null when the target box is absent, is not an include box,
     * or holds no scene.
     */
    private val source: SceneData? =
        (params.targetBox as? JGOIncludeBox)?.scene?.let {
            toSceneData(it.templateId, it.contentId)
        }

    constructor(
        causeType: JGOCauseType,
        target: SceneData,
        box: JGOBox?,
        sourceBox: JGOIncludeBox,
    ) : this(
        box = box,
        transition = null,
        causeType = causeType,
        params = StaticParams(target.sceneId, target.contentId, sourceBox),
    )

    override suspend fun execute(context: SdkContext) {
        val target = resolveDestination() ?: return
        doReplaceInclude(target, context)
    }

    private suspend fun doReplaceInclude(target: SceneData, context: SdkContext) {
        // A failed or null template ends the action silently, before the target box is even
        // checked.
        val newScene = JGOADReplaceRootScene.getReadyTemplate(target.sceneId, context).getOrNull() ?: return

        val box = params.targetBox
        if (box == null) {
            context.logger.warn(
                tag = "JGOADReplaceInclude",
                throwable = null,
            ) { "replaceInclude($target): Target box not found" }
            return
        }

        if (box !is JGOIncludeBox) {
            context.logger.report(
                severity = JGOLogger.ReportedError.Severity.CONTENT,
                error = RuntimeException("Cannot replace include, not an include box"),
            )
            return
        }

        val curScene = box.scene?.let { toSceneData(it.templateId, it.contentId) }
        // Only a TTL-caused refresh is skipped, and only when the include's current scene is not
        // the same target as the destination. Other causes always proceed, and an include with no
        // scene (curScene null) is refreshed.
        if (causeType == JGOCauseType.CT_TTL && curScene != null &&
            !curScene.isSameTarget(target)
        ) {
            context.logger.logVerbose("JGOADReplaceInclude") {
                "Include scene changed, ignoring TTL refresh"
            }
            return
        }

        with(context.taskScheduler) {
            navigate(
                from = target,
                to = curScene,
                box = box,
                template = newScene,
            )
        }
    }

    /**
     * Returns null when no scene id is given or JGOSceneTemplate.isValidId rejects it. A missing
     * content id falls back to the content id of the scene in this action's own box.
     */
    private fun resolveDestination(): SceneData? {
        val sceneId = params.destinationSceneId
        return when {
            sceneId == null -> null
            JGOSceneTemplate.isValidId(sceneId) -> toSceneData(
                templateId = sceneId,
                contentId = params.destinationContentId ?: box?.params?.scene?.contentId,
                transition = transition,
            )
            else -> null
        }
    }

    override fun toString(): String {
        val dest = resolveDestination()?.let {
            ">dest=$it"
        } ?: ""
        val src = source?.let {
            ">src=$it"
        } ?: ""
        return "NAV>$src$dest;${JGOCauseType.toWireName(causeType)}"
    }
}
