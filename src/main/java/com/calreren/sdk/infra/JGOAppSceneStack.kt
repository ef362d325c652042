/*
 * Keeps the app's bottom-to-top stack of scene targets, renders scenes through the context's root
 * scene renderer, and records navigation on the stack. runBoxes replaces the whole stack, runBox
 * pushes or collapses to a target, and runBoxAction pops one level back. Every stack change and
 * every saved box or variable state is written as JSON to the settings store and sent to the
 * logger's breadcrumb observer. All reads and writes of items go through one reentrant lock.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.android.AndroidThreads
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOBoxInstanceState
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOVariableState
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.PersistentAppState
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.util.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.coroutines.flow.MutableSharedFlow

class JGOAppSceneStack(
    settings: SettingsRepository,
    appCycle: AppCycleObservable,
    private val logger: JGOLogger,
    threads: AndroidThreads,
    private val json: JGOJsonSerialization,
) : BoxRuntime {
    val store = settings
    /**
     * Reentrant, so updateStack, persist and putState can lock again while a caller already holds
     * it.
     */
    val lock = AndroidThreads.ReentrantMutex()
    /**
     * Index 0 is the bottom and the last item is the visible scene; the list is replaced as a
     * whole rather than edited.
     */
    private var items = listOf<JGOSceneStackItem>()
    init {
        appCycle.observeEvent(AppSceneStackListener(this))
    }
    /**
     * tryEmit does not suspend, so putState can signal inside the lock; the extra buffer absorbs
     * up to 10 pending signals.
     */
    private val changes = MutableSharedFlow<Unit>(
        extraBufferCapacity = 10,
    )

    override suspend fun runBoxes(
        boxes: List<SceneTarget>,
        context: SdkContext,
        causeType: JGOCauseType,
    ) {
        // An empty target list tears down the root scene and leaves the stored stack as it was.
        val next = boxes.lastOrNull()
            ?: run {
                context.sceneRoot.destroyRootScene()
                return
            }
        // Only the last target is shown; the full list then becomes the stack.
        context.rootSceneRenderer.renderRootScene(
            sceneData = next,
            transition = JGOTransition.FADE,
            button = null,
            causeType = causeType,
        )

        lock.withLock {
            updateStack(boxes.map { JGOSceneStackItem(sceneData = it) })
        }
    }

    override suspend fun runBox(
        box: SceneTarget,
        context: SdkContext,
        causeType: JGOCauseType,
        jgoBox: JGOBox?,
        sceneOffset: Int,
    ) {
        // A null render result means nothing was shown, so the stack stays unchanged.
        context.rootSceneRenderer.renderRootScene(
            sceneData = box,
            transition = box.transition ?: JGOTransition.FADE,
            button = jgoBox,
            causeType = causeType,
        ) ?: return

        lock.withLock {
            val last = items.lastOrNull()
            // A sceneOffset of 0 with the same target already on top is treated as a no-op.
            if (last != null && box.isSameTarget(last) && sceneOffset == 0) {
                // ignore, already on top
                return
            }
            val homeContent = JGOSceneStackItem(store.getHomeSceneId(), store.getHomeContentId())
            if (homeContent.isSameTarget(box)) {
                // if the box happens to be the home box, don't persist any other boxes
                updateStack(listOf(JGOSceneStackItem(homeContent)))
                return
            }

            // Example: items [H, A, B, C] with sceneOffset 1 gives base [H, A, B]; an offset below
            // 0 or at least items.size gives [H].
            val boxes: List<JGOSceneStackItem> = if (sceneOffset >= 0 && sceneOffset < items.size) {
                // we are collapsing back to a known box on the stack
                // so replicate the existing stack but only up to that item
                items.dropLast(sceneOffset)
            } else {
                // otherwise keep the home box on the stack
                listOf(JGOSceneStackItem(homeContent))
            }
            // If the target is already in the base, the base is cut just before it. For example,
            // pushing A onto [H, A, B] yields [H, A], which avoids duplicates.
            val existingIndex = boxes.indexOfFirst { it.isSameTarget(box) }

            updateStack(
                // clamp the existing stack up to the existing offset if we found the box
                (if (existingIndex > -1) boxes.subList(fromIndex = 0, toIndex = existingIndex) else boxes)
                        // add the new box to the top
                        + JGOSceneStackItem(sceneData = box)
            )
        }
    }

    override suspend fun runBoxAction(
        context: SdkContext,
        box: JGOBox?,
        causeType: JGOCauseType,
    ) {
        val (collapsing, collapsingTo) = lock.withLock {
            // With one or no item there is no earlier scene to return to.
            if (items.size <= 1) {
                return
            }
            val top = items.last()
            // After this call, items.lastOrNull() is the new top, which is the scene being
            // returned to.
            updateStack(items.dropLast(1))
            top to items.lastOrNull()
        }

        if (collapsingTo == null) return
        if (collapsingTo.sceneId == null) return
        // The popped scene's transition is played in reverse, falling back to a fade.
        context.rootSceneRenderer.renderRootScene(
            sceneData = collapsingTo,
            transition = collapsing.transition?.reverse() ?: JGOTransition.FADE,
            button = box,
            causeType = causeType,
        )
    }

    override val sceneStack: List<JGOSceneStackItem> get() = lock.withLock { items.toList() }

    override val sceneStackSize: Int get() = items.size

    override fun setSceneVariable(scene: JGOScene, name: String, state: JGOVariableState) {
        putState(scene.instanceStateKey("var_$name"), state)
    }

    override fun setBoxState(box: JGOBox, instanceState: JGOBoxInstanceState) {
        putState(box.params.scene.instanceStateKey(box.boxId), instanceState)
    }

    /**
     * Encoding under the lock gives a consistent snapshot; the store write happens after the lock
     * is released.
     */
    fun persist() {
        val jsonData = lock.withLock {
            JGOJsonSerialization.json.encodeToString(ListSerializer(JGOSceneStackItem.serializer()), items)
        }
        store.setScenesStack(jsonData)
    }

    fun putState(key: String?, instanceState: JGOBoxInstanceState) {
        // A null key comes from instanceStateKey and means the state is dropped; with an empty
        // stack nothing is stored.
        if (key == null) return
        lock.withLock {
            items.lastOrNull()?.let { item ->
                item.savedInstanceState[key] = instanceState
                persist()
                changes.tryEmit(Unit)
            }
        }
    }

    /**
     * Callers in this class already hold the lock. An empty list is still persisted, but no
     * breadcrumb is sent.
     */
    fun updateStack(list: List<JGOSceneStackItem>) {
        this.items = list
        persist()
        val (topItem, size) = lock.withLock {
            val top = items.lastOrNull() ?: return
            top to items.size
        }
        logger.breadcrumbObserver?.observe(JGOLogger.Breadcrumb(
            topScene = topItem,
            stackSize = size,
        ))
    }

    companion object
}
