/*
 * Walks a scene template's box tree to find which other scenes it depends on, and checks whether
 * those scenes are already stored before the scene is rendered. findDependencies drives the
 * recursive walk in addDependentsAndActions. That walk hands action models to addActionDependents,
 * which resolves a scene ID from the action's parameters. The result has two lists: the first
 * holds scenes needed to render, and the second holds every scene reachable by an include or an
 * action. isReadyToRender uses only the first list and recurses through it. A companion helper
 * walks the same tree to gather encoded image URLs.
 */
package com.calreren.sdk.network

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.box.ApiUrlBuilder
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.network.models.JGOActionBoxModel
import com.calreren.sdk.network.models.JGOActionModel
import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.network.models.JGOIncludeBoxModel
import com.calreren.sdk.network.models.JGOTimerBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.util.TypeConverter
import app.expression.ExpressionParser
import app.expression.ExpressionService
import com.calreren.sdk.actiondata.asSceneId

class JGOSceneDependencyAnalyzer(
    private val sceneRepository: JGOSceneRepository,
    parser: ExpressionService,
    private val sceneIdFactory: ApiUrlBuilder,
    private val evaluationContext: TypeConverter,
    private val logger: JGOLogger,
) {
    private val parser: ExpressionParser = parser

    /**
     * The caller's includeStack is mutated and never popped, so every scene visited anywhere in
     * the walk stays in it. Example: if A includes B and B includes A, then A is pushed, B is
     * checked, and B's dependency A is skipped. The first missing template makes the whole check
     * return false.
     */
    suspend fun isReadyToRender(
        scene: JGOSceneTemplate,
        includeStack: ArrayList<JGOSceneId>
    ): Boolean {
        includeStack.add(scene.sceneId)
        val deps = findDependencies(scene)
        for (dep in deps.first) {
            // Skipping IDs already on the stack is what stops endless recursion on cyclic
            // includes.
            if (includeStack.contains(dep)) continue
            val template = sceneRepository.retrieveForActiveProperty(dep) ?: return false
            if (!isReadyToRender(template, includeStack)) {
                return false // dependency's dependencies not fulfilled
            }
        }
        return true
    }

    /**
     * Only the first list is filtered through isValidId here. IDs taken from actions can therefore
     * stay in the second list without that check.
     */
    fun findDependencies(scene: JGOSceneTemplate): Pair<ArrayList<JGOSceneId>, ArrayList<JGOSceneId>> {
        val dependentIds = ArrayList<JGOSceneId>()
        val actions = ArrayList<JGOSceneId>()
        addDependentsAndActions(dependentIds, actions, scene.rootBox)
        // Removing through the iterator filters the list in place without a
        // ConcurrentModificationException.
        dependentIds.iterator().apply {
            while (hasNext()) {
                val id = next()
                if (!JGOSceneTemplate.IdChecker.isValidId(id)) {
                    remove()
                }
            }
        }
        return Pair(dependentIds, actions)
    }

    private fun addDependentsAndActions(
        dependentIds: ArrayList<JGOSceneId>,
        actions: ArrayList<JGOSceneId>,
        node: JGOAbstractBoxModel
    ) {
        when (node) {
            is JGOIncludeBoxModel -> {
                // A parsable expression is evaluated with an empty context as a string. If
                // evaluation throws, the error is logged and the value becomes null, so that
                // include adds nothing.
                node.include?.value?.toString()?.let { id ->
                    // Include IDs given as expressions are evaluated before being resolved to a scene ID
                    val sceneIdAttribute = if (PositionValue.isParsable(id, JGONodeAttributeKey.NONE)) {
                        try {
                            parser.parse(id)?.evaluate(
                                JGOExpressionContext.EMPTY,
                                JGONodeAttributeValueType.StringType,
                                false
                            )
                        } catch (e: Exception) {
                            logger.debug("JGOSceneDependencyAnalyzer", null) {
                                "Could not determine scene ID from expression `^$id`: ${e.message}"
                            }
                            null
                        }
                    } else {
                        id
                    }

                    // Include targets go into both lists. The contains checks keep each list free
                    // of duplicates, in first-seen order.
                    JGOSceneId.createOrNull(sceneIdAttribute)?.let { sceneId ->
                        if (JGOSceneTemplate.IdChecker.isValidId(sceneId)) {
                            if (!dependentIds.contains(sceneId)) {
                                dependentIds.add(sceneId)
                            }
                            if (!actions.contains(sceneId)) {
                                actions.add(sceneId)
                            }
                        }
                    }
                }
            }
            is JGOTimerBoxModel -> {
                node.action?.let { action ->
                    addActionDependents(action, dependentIds, actions, parser)
                }
            }
            is JGOActionBoxModel -> {
                node.action?.let { action ->
                    addActionDependents(action, dependentIds, actions, parser)
                }
            }
        }

        // Passing null for dependentIds puts press-action targets only into the action list. They
        // are never treated as prerequisites for rendering.
        node.pressAction?.let { action ->
            addActionDependents(action, null, actions, parser)
        }
        // Children are visited after the node itself, depth first, so IDs are listed in pre-order.
        node.children.forEach { addDependentsAndActions(dependentIds, actions, it) }
    }

    /**
     * When dependentIds is null, resolved IDs go only into actions. Replace actions read the scene
     * ID from parameter index 0, and any exception there is logged and swallowed.
     */
    fun addActionDependents(
        action: JGOActionModel,
        dependentIds: ArrayList<JGOSceneId>?,
        actions: ArrayList<JGOSceneId>,
        expressionParser: ExpressionParser
    ) {
        when (action.actionType) {
            JGOActionType.REPLACE_ROOT_SCENE, JGOActionType.REPLACE_PARENT_SCENE, JGOActionType.REPLACE_INCLUDE -> {
                try {
                    val params = ActionParams.createResolver(
                        model = action,
                        index = 0,
                        expressionParser = expressionParser,
                        typeConverter = evaluationContext,
                        box = null,
                        isAction = true
                    )
                    val id = params.asSceneId()
                    if (id != null) {
                        if (dependentIds != null && !dependentIds.contains(id)) {
                            dependentIds.add(id)
                        }
                        if (!actions.contains(id)) {
                            actions.add(id)
                        }
                    }
                } catch (e: Exception) {
                    logger.debug("JGOSceneDependencyAnalyzer", null) {
                        "Could not determine scene ID from expression `^${action.tokens.getOrNull(1)}`: ${e.message}"
                    }
                }
            }
            // Tray actions read parameter index 2 and feed only the action list, even when
            // dependentIds is given. They are not inside a try, so resolver exceptions reach the
            // caller.
            JGOActionType.INIT_TRAY, JGOActionType.TOGGLE_TRAY, JGOActionType.CLOSE_TRAY -> {
                val id = ActionParams.createResolver(
                    model = action,
                    index = 2,
                    expressionParser = expressionParser,
                    typeConverter = evaluationContext,
                    box = null,
                    isAction = true
                ).asSceneId()
                if (id != null && !actions.contains(id)) {
                    actions.add(id)
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Only image sources that are plain strings are collected. Values that parse as
         * expressions are skipped. Each URL is encoded before it is added, and the LinkedHashSet
         * drops repeats while keeping first-seen order across the recursive walk.
         */
        fun collectImageReferences(
            node: JGOAbstractBoxModel,
            target: LinkedHashSet<String>,
            sceneIdFactory: ApiUrlBuilder,
        ) {
            if (node is JGOImageBoxModel) {
                val imageValue = node.imageSource?.value as? String
                if (imageValue != null && !PositionValue.isParsable(imageValue, JGONodeAttributeKey.NONE)) {
                    target.add(sceneIdFactory.encodeUrl(imageValue))
                }
            }
            for (child in node.children) {
                collectImageReferences(child, target, sceneIdFactory)
            }
        }
    }
}
