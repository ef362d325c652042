/*
 * Runs navigation to a destination scene through the scene stack, taking the destination from a
 * ReplaceParams. StaticParams holds fixed values built by the secondary constructors, while
 * DynamicParams resolves each value from ActionParams on every access. execute first offers the
 * change to an attached property, then builds a SceneData with resolveDestination, drops TTL
 * refreshes meant for another root scene, and passes the target to sceneStack.runBox.
 * getReadyTemplate is separate: it returns a stored template when it is ready to render and
 * otherwise fetches one from the downloader.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.getObjectOrNull
import com.calreren.sdk.actiondata.asSceneId
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.getTopItem
import com.calreren.sdk.network.models.JGOValueModel
import property.PropertyCode

internal class JGOADReplaceRootScene(
    val box: JGOBox?,
    val causeType: JGOCauseType,
    val params: Companion.ReplaceParams,
    val propertyName: String? = null
) : Action {
    /**
     * Wraps the SceneData's scene id and content id in StaticParams with transition and params set
     * to null, so only those ids and pop carry over.
     */
    constructor(
        causeType: JGOCauseType,
        sceneData: SceneData,
        box: JGOBox? = null,
        propertyName: String? = null,
        pop: Int? = null
    ) : this(box, causeType, Companion.StaticParams(sceneData.sceneId, sceneData.contentId, null, pop, null), propertyName)

    /** A scene link's form: its SMS keyword names the property, and a back link pops one scene. */
    constructor(causeType: JGOCauseType, sceneData: SceneData, smsKeyword: String?, isBackNavigation: Boolean) :
        this(causeType, sceneData, propertyName = smsKeyword, pop = if (isBackNavigation) 1 else null)

    override suspend fun execute(context: ActionContext) {
        val attachedPropertyName = propertyName
        // An attached property gets the first chance to prepare the destination. When changeProperty
        // returns true, no navigation happens here; a missing property is logged and normal
        // navigation continues.
        if (!attachedPropertyName.isNullOrBlank()) {
            val property = context.propertyManager.getProperty(
                PropertyCode(attachedPropertyName)
            )
            if (property == null) {
                context.logger.error(TAG) { "Property not found: $attachedPropertyName" }
            } else if (context.lifecycle.changeProperty(property, params.destinationSceneId, params.destinationContentId)) {
                return
            }
        }

        // Stops without navigating when the scene id is null or fails IdChecker.
        var destination: SceneTarget = resolveDestination() ?: return

        // Avoid refreshing the root scene unless the TTL data is for the current root scene.
        if (causeType == JGOCauseType.CT_TTL) {
            val currentRootScene = context.sceneRoot.currentScene
            // A null current scene does not block the refresh; with root template A and
            // destination template B, this returns early.
            if (currentRootScene != null && (currentRootScene.templateId != destination.sceneId ||
                currentRootScene.contentId != destination.contentId)) {
                context.logger.verbose(TAG) { "Root scene changed, ignoring TTL refresh" }
                return
            }

            // If the top item of the scene stack matches this destination, navigate with that item instead.
            val topItemInStack = context.sceneStack.getTopItem()
            if (topItemInStack?.isSameTarget(destination) == true) {
                // The stack's own item, not the freshly built SceneData, then becomes the target
                // given to runBox.
                destination = topItemInStack
            }
        }

        context.sceneStack.runBox(
            destination,
            context,
            causeType,
            box,
            params.pop ?: 0
        )
    }

    /**
     * Returns null for a missing or invalid scene id. A missing content id falls back to the
     * owning box's scene content id, so a box showing content C that targets template T with no
     * content id yields SceneData(T, C, transition, params).
     */
    fun resolveDestination(): SceneData? {
        val sceneId = params.destinationSceneId
        if (sceneId == null || !JGOSceneTemplate.IdChecker.isValidId(sceneId)) {
            return null
        }
        return SceneData(
            sceneId,
            params.destinationContentId ?: this.box?.params?.scene?.contentId,
            params.transition,
            params.params
        )
    }

    override fun toString(): String {
        val destination = resolveDestination()
        val builder = StringBuilder()
        builder.append("NAV>")
        // With no valid destination the segment is left out, so the string is "NAV>;" followed by
        // the cause's wire name.
        builder.append(if (destination != null) ">dest=$destination" else "")
        builder.append(';')
        builder.append(JGOCauseType.toWireName(causeType))
        return builder.toString()
    }

    companion object {
        private const val TAG = "JGOADNavigation"

        /**
         * Returns a failure for a null id before touching the repository or downloader; the fetch
         * path restarts expiration monitoring and cancels pending downloader requests before
         * requesting the scene.
         */
        suspend fun getReadyTemplate(
            id: JGOSceneId?,
            context: ActionContext
        ): Result<JGOSceneTemplate> {
            if (id == null) {
                return Result.failure(NullPointerException("templateId is null"))
            }
            val template = context.sceneRepository.retrieveForActiveProperty(id)
            if (template != null && context.sceneDownloader.dependencyAnalyzer
                    .isReadyToRender(template, arrayListOf())) {
                return Result.success(template)
            }

            // Attempt to get template from the server.
            context.sceneExpirationMonitor.restartExpirationMonitor()
            context.sceneDownloader.cancelRequests()
            return context.sceneDownloader.fetchSceneForRendering(id)
        }

        data class StaticParams(
            override val destinationSceneId: JGOSceneId?,
            override val destinationContentId: JGOContentId?,
            override val transition: JGOTransition?,
            override val pop: Int?,
            override val params: JGOValueModel?
        ) : ReplaceParams

        /**
         * Each getter resolves its entry again on every read, so execute and toString each see the
         * values as resolved at their own call.
         */
        data class DynamicParams(val adParams: ActionParams) : ReplaceParams {
            override val destinationSceneId: JGOSceneId?
                get() = adParams.resolveEnum(ParamIndex.SCENE_ID).asSceneId()
            override val destinationContentId: JGOContentId?
                get() = adParams.resolveEnum(ParamIndex.CONTENT_ID).asContentId()
            override val transition: JGOTransition?
                get() = JGOTransition.parse(adParams.resolveEnum(ParamIndex.TRANSITION).asString())
            override val pop: Int?
                get() = adParams.resolveEnum(ParamIndex.POP).asInt()
            override val params: JGOValueModel?
                get() = adParams.resolveEnum(ParamIndex.PARAMS).getObjectOrNull()?.let(::JGOValueModel)
        }

        internal interface ReplaceParams {
            val destinationSceneId: JGOSceneId?
            val destinationContentId: JGOContentId?
            val transition: JGOTransition?
            val pop: Int?
            val params: JGOValueModel?
        }

        /**
         * Keys passed to resolveEnum, one for each ReplaceParams property that DynamicParams
         * reads.
         */
        internal enum class ParamIndex {
            SCENE_ID, CONTENT_ID, TRANSITION, POP, PARAMS
        }
    }
}
