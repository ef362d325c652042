/*
 * Builds one live instance of a scene template: it creates the template's variables, builds the
 * root box, and links itself into a tree of nested scenes through the include box that hosts it.
 * Property initializers and the init block run in declaration order, so `variables` already exist
 * when the box is created, and `sceneLoaded` is published only after the scene is registered with
 * its parent. Saved instance state is always read from the root scene, so a nested scene restores
 * its variables from the map passed to the outermost scene. `destroy` undoes these steps: it
 * cancels the coroutine scope and subscriptions, tears down children first, unlinks itself from
 * the parent and publishes `sceneRemoved`.
 */
package com.calreren.sdk.box

import com.calreren.sdk.util.withLock
import app.support.AppUtils
import com.calreren.sdk.infra.instanceStateKey
import com.calreren.sdk.monitor.JGOVariableScope
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.network.models.JGOLayoutBoxModel
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.SubscriptionList
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

class JGOScene(
    val template: JGOSceneTemplate?,
    id: JGOSceneId,
    val contentId: JGOContentId?,
    val context: BoxDependencies,
    parent: JGOSizeResolver,
    val instanceStates: Map<String, JGOBoxInstanceState>,
    val valueModel: JGOValueModel?
) {
    companion object {
        /**
         * Shared by every scene in the process, so `instanceId` values are distinct and start at
         * 1, since `incrementAndGet` is applied to 0.
         */
        private val instanceIds = atomic(0)
    }

    /**
     * Used when there is no saved instance state and no value model.
     */
    constructor(
        template: JGOSceneTemplate?,
        id: JGOSceneId,
        contentId: JGOContentId?,
        context: BoxDependencies,
        parent: JGOSizeResolver
    ) : this(template, id, contentId, context, parent, mapOf(), null)

    /** The shared objects boxes of this scene use. */
    val services: BoxDependencies get() = context

    var destroyed = false
    val instanceId = instanceIds.incrementAndGet()

    /**
     * Without a template the scene id doubles as the template id.
     */
    val templateId: JGOSceneId = template?.sceneId ?: id
    val sceneId: JGOSceneId = id

    /**
     * A scene is nested only when its parent resolver is an include box; for a top-level scene
     * this and `parentScene` are null.
     */
    val includeBox: JGOIncludeBox? = parent as? JGOIncludeBox

    val parentScene: JGOScene? = includeBox?.params?.scene
    /**
     * Resolved recursively, e.g. scene C inside B inside A gives A for all three, because B
     * already resolved A before C was built.
     */
    val rootScene: JGOScene = parentScene?.rootScene ?: this
    val subscriptions = SubscriptionList()
    val hasIncludeContent = includeBox?.contentId?.value != null

    /**
     * Replaced with a new immutable set on every change, by a child's init and by a child's
     * destroy.
     */
    var childScenes = setOf<JGOScene>()
        private set

    /**
     * Keys are the template's own variable names; a scene without a template has an empty map.
     */
    val variables: Map<String, VariableBox2<*>> = template?.variables?.mapValues {
        val (varName, variableModel) = it

        // an env scope always takes its value from the environment, whatever the declared source
        val source = if (variableModel.scope == JGOVariableScope.ENV) {
            JGOVariableSource.ENV
        } else {
            variableModel.source
        }
        // For example, a CONTENT variable "score" gets a content key built from `contentId`, while
        // NONE keys it by this scene's template.
        val key = when (source) {
            JGOVariableSource.NONE -> VariableKey.templateVariable(varName = varName, templateId = id)
            JGOVariableSource.SERVER -> VariableKey.create(varName, JGOVariableSource.SERVER)
            JGOVariableSource.CONTENT -> VariableKey.contentVariable(varName, contentId)
            JGOVariableSource.ENV -> VariableKey.envVariable(varName)
        }
        @Suppress("UNCHECKED_CAST")
        val type = (variableModel.type?.getType() ?: JGOVariableValueType.StringType) as JGOVariableValueType<Any?>

        // NONE-source variables are built per scene instance rather than looked up in the
        // repository, so two instances of one template hold separate values.
        val variable = if (source == JGOVariableSource.NONE) {
            // scene instance variables restore their value from the saved instance state
            val instanceStateKey = instanceStateKey("var_$varName")
            // A missing entry, or one that is not a `JGOVariableState`, yields a null value and a
            // `lastUpdated` of 0.
            val instanceState = rootScene.instanceStates[instanceStateKey] as? JGOVariableState

            val varRepo = this.context.variableRepository
            val vctx = Variable.VariableContext(
                provider = this.context.timeProvider,
                timeSource = varRepo.timeSource,
                typeConverter = varRepo.context,
                persistence = null,
                nodeContext = varRepo.scopeTracker,
                onChanged = SceneInstanceVariableContext(
                    repository = varRepo,
                    scene = this,
                    name = varName
                )
            )

            Variable(
                name = varName,
                source = JGOVariableSource.NONE,
                type = type,
                key = VariableKey.templateVariable(
                    varName = varName,
                    templateId = this.templateId
                ),
                scope = variableModel.scope,
                value = instanceState?.value?.let {
                    type.convertValue(it.value, vctx)
                },
                lastUpdated = instanceState?.lastUpdated ?: 0,
                context = vctx,
                property = varRepo.propertyManager.activePropertyCode,
                enabled = true
            )
        } else {
            // Lookup and creation happen under the repository lock, so scenes loading at once end
            // up sharing one persistent variable per key.
            this.context.variableRepository.lock.withLock { this.context.variableRepository.findVariable(key) ?: run {
                var populateName = varName
                // Content variables are created under a name qualified by the content id, but only
                // when this scene has one.
                if (source == JGOVariableSource.CONTENT && contentId != null) {
                    populateName = VariableKey.contentKey(populateName, contentId)
                }
                this.context.variableRepository.createPersistentVariable(
                    name = populateName,
                    source = source,
                    value = null,
                    enabled = true,
                    valueType = type,
                    key = key,
                    scope = variableModel.scope
                )
            } }
        }

        VariableBox2(
            scene = this,
            monitor = variable,
            valueType = type,
            variableId = variableModel.ttl.toLong(),
            model = variableModel.defaultValue
        )
    } ?: mapOf()

    /**
     * With a content id and an unqualified name, a content-qualified entry wins, e.g. "score"
     * first tries contentKey("score", contentId) and then "score"; names containing "/" skip that
     * step, and an empty name returns null.
     */
    fun getVariable(varName: String): VariableBox2<*>? {
        if (varName.isEmpty()) {
            return null
        }

        val contentId = contentId
        if (contentId != null && !varName.contains("/")) {
            val contentKey = VariableKey.contentKey(varName, contentId)
            variables[contentKey]?.let { return it }
        }

        return variables[varName]
    }

    val box: JGOBox
    /**
     * Taken at construction so `reportLoadTime` measures from scene creation.
     */
    val loadTimer = AppUtils.toTimestamp(context.timeSource)
    /**
     * Child of the parent scene's job, so cancelling a parent cancels nested scenes, while a
     * failing child job does not cancel its siblings.
     */
    val scope: CompletableJob = SupervisorJob(parentScene?.scope)
    /**
     * Lazy pre-order walk that reads `childScenes` only while it is being iterated, so it reflects
     * the tree at that moment.
     */
    val tree: Sequence<JGOScene> = sequence {
        yield(this@JGOScene)
        for (child in childScenes) {
            yieldAll(child.tree)
        }
    }

    init {
        box = BoxFactory.createBox(
            scene = this,
            parent = parent,
            spec = template?.rootBox ?: JGOLayoutBoxModel()
        )

        // Registers with the parent only after the root box exists.
        parentScene?.let { it.childScenes = it.childScenes + this }

        // Published last; `JGOSceneAudioMonitor` creates this scene's audio player on this event.
        context.sceneLifecycleMonitor.sceneLoaded.publish(this)
    }

    /**
     * The lock plus the `destroyed` flag make a second call a no-op.
     */
    @Synchronized
    fun destroy() {
        if (destroyed) {
            return
        }
        destroyed = true
        box.destroy()
        context.executor.launchInBackground {
            box.unregisterObservers()
        }
        scope.cancel(CancellationException("Scene destroyed"))
        subscriptions.cancel()
        for (it in variables.values) {
            it.destroy()
        }

        // The loop iterates the set read at its start; each child's destroy reassigns this scene's
        // `childScenes` without disturbing that iteration.
        for (scene in childScenes) {
            scene.destroy()
        }

        childScenes = setOf()
        parentScene?.let { it.childScenes = it.childScenes - this }
        // `JGOSceneAudioMonitor` releases this scene's player on this event.
        context.sceneLifecycleMonitor.sceneRemoved.publish(this)
    }

    /**
     * The duration runs from `loadTimer` to now; `tray` only changes the description text, adding
     * " (tray) " before "for".
     */
    fun reportLoadTime(tray: Boolean) {
        val d = loadTimer.durationUntil(AppUtils.toTimestamp(context.timeSource))
        val actionContext = sceneTarget(
            sceneId = templateId,
            contentId = contentId
        )
        context.report.reportWithEntries(
            type = JGOReportEventType.SCENE_LOAD_TIME,
            sceneData = actionContext,
            description = "load time${if (tray) " (tray) " else " "}for $actionContext: ${JGOReports.formatDuration(d)} secs",
            optionalEntries = hashMapOf("duration" to JGOReports.formatDuration(d))
        )
    }

    /**
     * `sceneShown` is published only for a nested scene whose include box reports it is not
     * visible in the tree; child visibility is invalidated either way.
     */
    fun detach() {
        if (includeBox != null && !includeBox.isVisibleInTree()) {
            context.sceneLifecycleMonitor.sceneShown.publish(this)
        }

        box.invalidateChildVisibility()
    }

    override fun toString(): String {
        return "Scene(templateId=$templateId, instanceId=$instanceId, contentId=$contentId)"
    }
}
