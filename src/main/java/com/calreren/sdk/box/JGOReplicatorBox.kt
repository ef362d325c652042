/*
 * Builds one child box per entry of a data list, using a template child's spec for each copy, and
 * lays the copies out as a vertical or horizontal stack, a row or column with fixed leading and
 * trailing children, or a custom layout. On construction the visual children are split around the
 * template, a recycling mode is chosen once by supportsNativeChildLayout, and replication runs if
 * both template and data exist. In recycling mode replicants stay lazy, positions resolve to zero
 * and scroll state lives in the first-visible index and offset attributes; otherwise each
 * replicant is created at once and placed after its previous sibling through resolveFloat.
 * doReplication rebuilds the replicant list under a lock, and the companion resolvers derive the
 * first visible item and the current item from the scroll position. A stopwatch started on
 * replication or detach feeds a list-view-time report on attach and destroy.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOReplicatorBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.Lifecycle2 as JGOBoxViewModel
import com.calreren.sdk.ui.ReplicatorContainer
import com.calreren.sdk.ui.ReplicatorView
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.ValueConversions
import com.calreren.sdk.box.CoreUtils

/**
 * Passing vertical = false gives the base box JGOScrollDirection.NONE rather than HORIZONTAL, and
 * supportsNativeChildLayout turns recycling off for HORIZONTAL and ROW layouts whenever
 * scrollDirection is not HORIZONTAL.
 */
class JGOReplicatorBox(
    boxContext: JGOBox.Parameters<JGOReplicatorBoxModel>,
    vertical: Boolean
) : JGOBox(boxContext, if (vertical) JGOScrollDirection.VERTICAL else JGOScrollDirection.NONE),
    ReplicatorContainer,
    JGOFloatAttributeResolver {

    /**
     * Start time for the list-view report; set by doReplication and by onDetached, and read by
     * reportListViewTime to compute the elapsed seconds.
     */
    var stopwatch: Timestamp? = null

    /**
     * One lazy box per data entry, in data order, replaced as a whole by doReplication; an entry
     * whose lazy was never initialized has no box yet, which is why doReplication and
     * collectChildren check isInitialized before touching it.
     */
    var replicants: List<Lazy<JGOBox>> = listOf()

    /**
     * Held across the whole of doReplication so that destroying the old replicants and assigning
     * the new list happen as one step; the mutex is reentrant, so a rebuild that starts another
     * rebuild on the same thread does not block on itself.
     */
    val lock: Lockable = com.calreren.sdk.android.AndroidThreads.ReentrantMutex()

    /**
     * Holds the list that drives replication; doReplicationWithRepData yields no replicants when
     * it is null or empty.
     */
    val replicationData = createAttribute(
        boxContext.spec.replicationData,
        JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA,
        JGONodeAttributeValueType.ListType,
        null)

    /**
     * Parsed through each constant's jsonValue, with VERTICAL when empty; if this attribute is
     * bound to an expression, supportsNativeChildLayout disables recycling.
     */
    val mReplicationLayout = JGONodeAttributeValueType.EnumType(
        values = ReplicationLayout.values(),
        key = ReplicationLayout::jsonValue,
        emptyValue = ReplicationLayout.VERTICAL).let { type ->
        createAttribute(
            boxContext.spec.replicationLayout,
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT,
            type,
            type.defaultValue())
    }

    /**
     * Parsed through each constant's getJsonValue, with NONE when empty, and exposed under
     * USERINTERACTION_SCROLL_SNAP by findAttribute.
     */
    val scrollSnap = JGONodeAttributeValueType.EnumType(
        values = JGOScrollSnap.values(),
        key = JGOScrollSnap::getJsonValue,
        emptyValue = JGOScrollSnap.NONE).let { type ->
        createAttribute(
            boxContext.spec.scrollSnap,
            JGONodeAttributeKey.USERINTERACTION_SCROLL_SNAP,
            type,
            type.defaultValue())
    }

    /**
     * Spacing added between consecutive items by resolveFloat; for example a previous item at left
     * 10 with width 50 and gap 8 puts the next item at left 68.
     */
    val gap = createAttribute(
        boxContext.spec.gap,
        JGONodeAttributeKey.BOX_GAP,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE, 0f)

    val replicationTemplate = createAttribute(
        boxContext.spec.replicationTemplate,
        JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE,
        JGONodeAttributeValueType.BoxType,
        null)
    /**
     * The template is read once, during construction; an expression (naming a child) is
     * evaluated here.
     */
    val templateBox = replicationTemplate.getValue()
    /**
     * Null when there is no template or when the template yields no visual box.
     */
    val templateView = templateBox?.asVisualBox()

    /**
     * Visual children before the template (all of them without a template); they become the
     * leading items in ROW and COLUMN indexing.
     */
    val visibleChildren: ArrayList<JGOBoxViewModel>
    /**
     * Visual children after the template; they become the trailing items in ROW and COLUMN
     * indexing and are empty without a template.
     */
    val trailingChildren: List<JGOBoxViewModel>

    init {
        // split the visual children into the ones before the template and the ones after it;
        // without a template, all visual children come before the replicants
        val allVisual = childBoxes
            .filter { it.boxType.isVisual }
        // A null or non-child template gives -1; for visual children [A, T, B, C] with template T
        // the leading list is [A] and the trailing list is [B, C].
        val templateIndex = allVisual.indexOf(templateBox)
        if (templateIndex < 0) {
            visibleChildren = ArrayList(allVisual.mapNotNull { it.asVisualBox() })
            trailingChildren = listOf()
        } else {
            visibleChildren = ArrayList(allVisual.subList(0, templateIndex).mapNotNull { it.asVisualBox() })
            trailingChildren = allVisual.subList(templateIndex + 1, allVisual.size).mapNotNull { it.asVisualBox() }
        }
    }

    /**
     * Decided once, and its initializer must stay below mReplicationLayout, templateBox and the
     * child lists, because Kotlin runs property initializers in declaration order and
     * supportsNativeChildLayout reads those fields.
     */
    val recycling = supportsNativeChildLayout()

    /**
     * When recycling, this index is unbound and is only written by smoothScrollTo,
     * restoreInstanceState and writes to currentItemIndex; otherwise it is derived from the scroll
     * position by FirstVisibleItemIndexResolver.
     */
    val firstVisibleItemIndex =
        if (recycling) {
            createUnboundAttribute(
                key = REPLICATORBOX_FIRST_VISIBLE_ITEM_INDEX,
                type = JGONodeAttributeValueType.UINT_TYPE
            )
        } else {
            JGONodeAttribute(
                node = this,
                key = REPLICATORBOX_FIRST_VISIBLE_ITEM_INDEX,
                valueType = JGONodeAttributeValueType.UINT_TYPE,
                evaluator = FirstVisibleItemIndexResolver,
                value = JGONodeAttributeValueType.UINT_TYPE.defaultValue())
        }

    /**
     * Paired with firstVisibleItemIndex: written directly when recycling, otherwise derived from
     * the scroll position by FirstVisibleItemOffsetResolver.
     */
    val firstVisibleItemOffset =
        if (recycling) {
            createUnboundAttribute(
                REPLICATORBOX_FIRST_VISIBLE_ITEM_OFFSET,
                JGONodeAttributeValueType.FloatType,
                0f)
        } else {
            JGONodeAttribute(
                this,
                REPLICATORBOX_FIRST_VISIBLE_ITEM_OFFSET,
                JGONodeAttributeValueType.FloatType,
                FirstVisibleItemOffsetResolver,
                JGONodeAttributeValueType.FloatType.defaultValue())
        }

    /**
     * Always computed by CurrentItemIndexResolver from the first visible item and offset; a write
     * is turned into a scroll by onAttributeChanged.
     */
    val currentItemIndex = JGONodeAttribute(this,
        REPLICATORBOX_CURRENT_ITEM_INDEX,
        JGONodeAttributeValueType.UIntType,
        CurrentItemIndexResolver,
        0)

    /**
     * Sits after every attribute initializer so that doReplication sees recycling, the child lists
     * and the first-visible attributes already set.
     */
    init {
        if (templateBox != null && replicationData.value != null) {
            doReplication()
        }
    }

    /**
     * Returns true only when every check passes; each failing check logs one warning naming the
     * reason and returns false at once, so only the first reason is logged.
     */
    private fun supportsNativeChildLayout(): Boolean {
        if (mReplicationLayout.evaluator != null) {
            params.scene.services.logger.warn("JGOReplicatorBox", null) {
                "Fast Replicator: Disabled because replicationLayout is an expression"
            }
            return false
        }
        // VERTICAL, HORIZONTAL and CUSTOM do not count leading or trailing children, so any visual
        // child other than the template rules recycling out for them.
        if (currentLayout() != ReplicationLayout.ROW && currentLayout() != ReplicationLayout.COLUMN) {
            if (currentChildren().any { it.boxType.isVisual && it != templateBox }) {
                params.scene.services.logger.warn("JGOReplicatorBox", null) {
                    "Fast Replicator: Disabled because replicator has non-template child layers with custom layout"
                }
                return false
            }
        }

        // An extent whose evaluator is a builtin value, or whose expression text mentions
        // maxChildExtentX or maxChildExtentY, is treated as auto-sized and rules recycling out.
        if (sizeAttributes.extentX.evaluator?.type == PositionValue.BuiltinValue ||
            sizeAttributes.extentY.evaluator?.type == PositionValue.BuiltinValue ||
            sizeAttributes.extentX.evaluator?.let { CoreUtils.toStringValue(it) }?.contains("maxChildExtentX") == true ||
            sizeAttributes.extentY.evaluator?.let { CoreUtils.toStringValue(it) }?.contains("maxChildExtentY") == true) {
            params.scene.services.logger.warn("JGOReplicatorBox", null) {
                "Fast Replicator: Disabled because replicator width/height is auto"
            }
            return false
        }

        // The layout axis must match the box's own scroll direction, and a parent JGOBox must not
        // scroll along that same axis.
        when (currentLayout()) {
            ReplicationLayout.VERTICAL, ReplicationLayout.COLUMN -> {
                if (scrollDirection != JGOScrollDirection.VERTICAL) {
                    params.scene.services.logger.warn("JGOReplicatorBox", null) {
                        "Fast Replicator: Disabled because scroll direction is not equal to replicationLayout"
                    }
                    return false
                }
                params.scene.app.diagnostics.beginCheck()
                if (parent is JGOBox && (parent as JGOBox).canScroll(vertical = true)) {
                    params.scene.services.logger.warn("JGOReplicatorBox", null) {
                        "Fast Replicator: Disabled due to nested vertical scrolling"
                    }
                    return false
                }
            }
            ReplicationLayout.HORIZONTAL, ReplicationLayout.ROW -> {
                if (scrollDirection != JGOScrollDirection.HORIZONTAL) {
                    params.scene.services.logger.warn("JGOReplicatorBox", null) {
                        "Fast Replicator: Disabled because scroll direction is not equal to replicationLayout"
                    }
                    return false
                }
                params.scene.app.diagnostics.beginCheck()
                if (parent is JGOBox && (parent as JGOBox).canScroll(vertical = false)) {
                    params.scene.services.logger.warn("JGOReplicatorBox", null) {
                        "Fast Replicator: Disabled due to nested horizontal scrolling"
                    }
                    return false
                }
            }
            ReplicationLayout.CUSTOM -> {
                params.scene.services.logger.warn("JGOReplicatorBox", null) {
                    "Fast Replicator: Disabled because replicationLayout is custom"
                }
                return false
            }
        }
        params.scene.app.diagnostics.endCheck()
        return true
    }

    /**
     * Reads the stored value without an expression context, unlike resolveFloat and the companion
     * functions, which evaluate the layout in their context.
     */
    fun currentLayout(): ReplicationLayout = mReplicationLayout.value

    /**
     * Destroys the old replicants at once, unregisters their observers later on a background task,
     * builds the new list from the template and current data, and hides the template; only
     * initialized lazies are touched, so boxes that were never created are not created just to be
     * destroyed.
     */
    fun doReplication() {
        stopwatch = CoreUtils.now(params.scene.services.timeSource)
        lock.lock()
        try {
            val oldReplicants = this.replicants
            for (replicant in oldReplicants) {
                if (replicant.isInitialized()) {
                    replicant.value.destroy()
                }
            }
            // The task captures oldReplicants, not the field, so it still reaches the old boxes
            // after this.replicants is reassigned below.
            params.scene.services.executor.launchInBackground {
                for (replicant in oldReplicants) {
                    if (replicant.isInitialized()) {
                        replicant.value.unregisterObservers()
                    }
                }
            }

            val templateBox = templateBox
            val repData = this.replicationData.value
            // only an immediate visual child of the replicator is used as a template
            this.replicants = if (templateBox != null && templateBox.parent == this && templateBox.boxType.isVisual) {
                // hide the template; only its replicants are shown
                templateBox.visible = JGONodeAttribute(
                    templateBox, BOX_VISIBLE, JGONodeAttributeValueType.BooleanType, null, false)
                doReplicationWithRepData(templateBox, repData)
            } else {
                listOf()
            }

            // contentAttribute is replicationData; when that is expression-bound, its raw value is
            // set to null after the rebuild while the expression stays in place.
            if (contentAttribute.isExpressionBound) {
                contentAttribute.setRawValue(null)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Gives replicant i a JGOReplicantSpec(i, data[i]) over the template's spec; any exception
     * during creation is logged and discards the partial list, so a rebuild yields either every
     * replicant or none.
     */
    fun doReplicationWithRepData(templateBox: JGOBox, repData: List<*>?): List<Lazy<JGOBox>> {
        if (repData == null || repData.isEmpty()) {
            return listOf()
        }
        val newReplicants = ArrayList<Lazy<JGOBox>>(repData.size)
        try {
            for ((i, replicantData) in repData.withIndex()) {
                // In recycling mode this lambda runs only when the replicant is first read, which
                // may be long after the loop; its previous sibling is then always null.
                val box = lazy {
                    // without recycling, each replicant is placed after the previous one
                    // (or after the last leading child for the first replicant)
                    val previousSibling = if (recycling) {
                        null
                    } else {
                        // For i = 0 getOrNull(-1) is null, so the first replicant follows the last
                        // leading child, or has no previous sibling when there are none.
                        newReplicants.getOrNull(i - 1)?.value ?: (visibleChildren.lastOrNull() as? JGOBox)
                    }
                    BoxFactory.createBox(
                        previousSibling, this, JGOReplicantSpec(i, replicantData), params.scene, templateBox.params.spec)
                }
                // Creating box i before adding it means the list holds exactly i entries at that
                // moment, so index i - 1 is always the box created just before.
                if (!recycling) {
                    // inflate right away unless the replicants are recycled
                    box.value
                }
                newReplicants.add(box)
            }
        } catch (e: Exception) {
            JGOLogger.reportError(params.scene.services.logger, e)
            return listOf()
        }
        return newReplicants
    }

    /**
     * In ROW and COLUMN the index runs over leading, replicant and trailing children in turn; with
     * 2 leading, 5 replicants and 1 trailing, index 1 is leading[1], 4 is replicants[2], 7 is
     * trailing[0] and 8 is null. Other layouts index replicants only, and reading a replicant
     * creates its box.
     */
    fun childAt(index: Int): JGOBox? {
        if (currentLayout().includesHeaderFooter) {
            if (index < visibleChildren.size) {
                return visibleChildren.getOrNull(index) as? JGOBox
            } else if (index < visibleChildren.size + replicants.size) {
                return replicants.getOrNull(index - visibleChildren.size)?.value
            } else {
                return trailingChildren.getOrNull(index - visibleChildren.size - replicants.size) as? JGOBox
            }
        }
        return replicants.getOrNull(index)?.value
    }

    /**
     * Leading and trailing children are wrapped in lazies so the combined list has one element
     * type, while replicants pass through unchanged and stay uncreated until read.
     */
    @Suppress("UNCHECKED_CAST")
    fun lazyVisualChildren(): List<Lazy<JGOBoxViewModel>> =
        visibleChildren.map { lazy { it } } +
            (replicants as List<Lazy<JGOBoxViewModel>>) +
            trailingChildren.map { lazy { it } }

    /**
     * Yields leading children, then the template if asked for, then replicants, then trailing
     * children, which matches childAt numbering when the template is left out.
     */
    override fun collectChildren(
        context: JGOExpressionContext,
        includeReplicatorTemplates: Boolean,
        inflateReplicants: Boolean
    ): Sequence<JGOBox> = sequence {
        for (box in visibleChildren) {
            yield(box as JGOBox)
        }
        if (includeReplicatorTemplates) {
            val template = templateBox
            if (template != null) {
                yield(template)
            }
        }
        replicationData.evaluate(context)
        for (replicant in replicants) {
            // Without inflateReplicants, replicants whose box does not exist yet are skipped
            // rather than created.
            if (!inflateReplicants && !replicant.isInitialized()) {
                continue
            }
            yield(replicant.value)
        }
        for (box in trailingChildren) {
            yield(box as JGOBox)
        }
    }

    /**
     * The box reports itself as a leaf exactly when recycling is on.
     */
    override fun isLeaf(): Boolean
            = recycling

    /**
     * True only when the data expression text contains "scene.vars." and the data currently has a
     * value.
     */
    fun isScrollingTemplateDataBound(): Boolean {
        val e = replicationData.evaluator
        if (e != null) {
            val key = CoreUtils.toStringValue(e)
            if (!key.isNullOrEmpty() && key.contains("scene.vars.") && replicationData.value != null) {
                return true
            }
        }
        return false
    }

    /**
     * Takes the text after the first "scene.vars." in the data expression as the list name, so
     * "scene.vars.items" gives "items"; the message gains a duration only when the stopwatch is
     * set, and list_var is empty when no name was found.
     */
    fun reportListViewTime() {
        if (!isScrollingTemplateDataBound()) {
            return
        }
        val arrKeyName = replicationData.evaluator?.let { CoreUtils.toStringValue(it) }
        val signalName = arrKeyName?.let { key ->
            val start = key.indexOf("scene.vars.")
            // Requires at least one character after the prefix, so an expression that ends with
            // "scene.vars." yields no name.
            if (start > -1 && start + "scene.vars.".length < key.length) {
                key.substring(start + "scene.vars.".length)
            } else {
                null
            }
        }

        val scene = params.scene
        val reports = params.scene.services.report
        val target = sceneTarget(scene.sceneId, scene.contentId)
        val start = stopwatch
        val properties = HashMap<String, String>()
        var message = "list $target.$signalName"
        if (start != null) {
            val seconds = JGOReports.formatDuration(start.durationUntil(CoreUtils.now(scene.services.timeSource)))
            properties["duration"] = seconds
            message = "$message in $seconds secs"
        }
        properties["list_var"] = signalName ?: ""
        target.sceneId?.let { properties["list"] = it.value }
        target.contentId?.let { properties["list_contentId"] = it.id }
        reports.reportWithEntries(JGOReportEventType.LIST_VIEW_TIME, target, message, properties)
    }

    override fun destroy() {
        // The destroyed check keeps a second destroy from reporting the list time again.
        if (destroyed) return
        reportListViewTime()
        super.destroy()
    }

    /**
     * Rebuilds the replicants and then marks the data attribute dirty in the action queue, so
     * listeners see the new list rather than the old one.
     */
    fun onReplicationDataChanged() {
        params.scene.services.timeSource.clearCache()
        doReplication()
        params.scene.app.valueModel.onChanged(this, REPLICATORBOX_REPLICATION_DATA)
    }

    /**
     * A write to currentItemIndex is normalized and then turned into a scroll: null clears the
     * value, a value that is not an integer is ignored, a negative value counts from the end, and
     * the result wraps modulo the item count. With 5 items, -1 gives 4, 7 gives 2 and -7 gives
     * floorMod(-2, 5) = 3; with no items the index is 0.
     */
    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            REPLICATORBOX_CURRENT_ITEM_INDEX -> {
                val currentItemIndex = this.currentItemIndex
                if (value == null) {
                    currentItemIndex.setRawValue(null)
                    return
                }
                val listSize = if (currentLayout().includesHeaderFooter) {
                    visibleChildren.size + trailingChildren.size + replicants.size
                } else {
                    replicants.size
                }
                val originalValue = ValueConversions.toIntOrNull(value) ?: return
                val index = if (listSize <= 0) {
                    0
                } else {
                    val v = if (originalValue < 0) {
                        listSize + originalValue
                    } else {
                        originalValue
                    }
                    Math.floorMod(v, listSize)
                }
                // When recycling, the target becomes the first visible item at offset 0; otherwise
                // the box scrolls to the target's top or left, and a missing target or a direction
                // mismatch returns before currentItemIndex is stored.
                if (recycling) {
                    firstVisibleItemOffset.setValue(0f)
                    firstVisibleItemIndex.setValue(index)
                } else {
                    val target = childAt(index) ?: return
                    val isVertical = JGOReplicatorBox.matchesScrollDirection(this, JGOExpressionContext.EMPTY) ?: return
                    if (isVertical) {
                        scrollY.setValue(target.sizeAttributes.top.value)
                    } else {
                        scrollX.setValue(target.sizeAttributes.left.value)
                    }
                }
                currentItemIndex.setValue(index)
            }
            else -> super.onAttributeChanged(attrKey, value)
        }
    }

    /**
     * Inverse of childAt: a replicant maps to its replicantIndex plus the leading count, leading
     * and trailing children map to their own positions, and a box that is not a direct child gives
     * null.
     */
    override fun indexOfChild(child: JGOBox): Int? {
        if (child.parent !== this) {
            return null
        }

        if (currentLayout().includesHeaderFooter) {
            child.replicantIndex?.let { return visibleChildren.size + it }
            val viewModel = child as JGOBoxViewModel
            visibleChildren.indexOf(viewModel).takeIf { it >= 0 }?.let { return it }
            trailingChildren.indexOf(viewModel).takeIf { it >= 0 }?.let {
                return visibleChildren.size + replicants.size + it
            }
            return null
        }
        // Outside ROW and COLUMN only replicants have an index; leading and trailing children give
        // null here.
        return child.replicantIndex
    }

    /**
     * Routes the replicator's own keys to its attributes and every other key to the base box.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        REPLICATORBOX_REPLICATION_DATA -> replicationData
        REPLICATORBOX_REPLICATION_LAYOUT -> mReplicationLayout
        REPLICATORBOX_REPLICATION_TEMPLATE -> replicationTemplate
        REPLICATORBOX_FIRST_VISIBLE_ITEM_INDEX -> firstVisibleItemIndex
        REPLICATORBOX_FIRST_VISIBLE_ITEM_OFFSET -> firstVisibleItemOffset
        USERINTERACTION_SCROLL_SNAP -> scrollSnap
        REPLICATORBOX_CURRENT_ITEM_INDEX -> currentItemIndex
        BOX_GAP -> gap
        else -> super.findAttribute(attrKey)
    }

    /**
     * When recycling, the saved state is the first visible index and offset, which
     * restoreInstanceState writes back directly to reinstate the scroll position.
     */
    override fun createInstanceState(): JGOBoxInstanceState {
        return if (recycling) {
            JGORecyclingReplicatorBoxState(
                firstVisibleItemIndex.value,
                firstVisibleItemOffset.value)
        } else {
            super.createInstanceState()
        }
    }

    /**
     * Expects a ReplicatorView; any other View2 fails the cast with ClassCastException.
     */
    fun attachView(view: View2) {
        bindView(view as ReplicatorView)
    }

    /**
     * The list time is reported before the base box attaches, measured from the last replication
     * or detach.
     */
    override fun onAttached() {
        reportListViewTime()
        super.onAttached()
    }

    /**
     * Restarting the stopwatch on detach means the next attach reports the time since this detach.
     */
    override fun onDetached() {
        if (isScrollingTemplateDataBound()) {
            stopwatch = CoreUtils.now(params.scene.services.timeSource)
        }
        super.onDetached()
    }

    /**
     * Both writes pass ignoreListeners = true, and the layout is invalidated once after the pair
     * is set.
     */
    override fun smoothScrollTo(position: Float, index: Int) {
        firstVisibleItemIndex.setValue(index, ignoreListeners = true)
        firstVisibleItemOffset.setValue(position, ignoreListeners = true)
        invalidateLayout()
    }

    /**
     * Data or template changes rebuild the replicants in place only while the box is alive and
     * debugging is enabled; every other key goes to the base box.
     */
    override fun invalidateAttribute(key: JGONodeAttributeKey, needsLayout: Boolean) {
        when (key) {
            REPLICATORBOX_REPLICATION_DATA, REPLICATORBOX_REPLICATION_TEMPLATE -> {
                if (!destroyed && params.scene.app.inspector.enabled) {
                    onReplicationDataChanged()
                }
            }
            else -> super.invalidateAttribute(key, needsLayout)
        }
    }

    /**
     * When recycling, the stacked positions here return 0. Otherwise, in ROW the first trailing
     * child follows the last replicant, so a last replicant at left 200 with width 100 and gap 10
     * puts it at 310, and any other child follows its previous sibling, or sits at 0 when it has
     * none. Width and height are intrinsic, and other keys give 0.
     */
    override fun resolveFloat(
        key: JGONodeAttributeKey,
        child: JGOBox,
        context: JGOExpressionContext
    ): Float {
        when (key) {
            BOX_BOUNDS_LEFT -> {
                val layout = mReplicationLayout.evaluate(context)
                if (layout == ReplicationLayout.ROW && child == trailingChildren.firstOrNull()) {
                    if (recycling) {
                        return 0f
                    }
                    // the first trailing child of a row is placed after the last replicant
                    replicationData.evaluate(context)
                    val last = replicants.lastOrNull()?.value?.sizeAttributes ?: return 0f
                    return last.left.evaluate(context) + last.width.evaluate(context) + gap.evaluate(context)
                }
                // HORIZONTAL chains only replicated children, while ROW chains every child,
                // leading ones included.
                if ((child.params.replicantSpec != null && layout == ReplicationLayout.HORIZONTAL) ||
                    layout == ReplicationLayout.ROW) {
                    if (recycling) {
                        return 0f
                    }
                    // a replicated child is placed after its previous sibling
                    val previous = child.params.prevSibling?.sizeAttributes ?: return 0f
                    return previous.left.evaluate(context) + previous.width.evaluate(context) + gap.evaluate(context)
                }
                return child.sizeAttributes.intrinsicLeft.evaluate(context)
            }
            BOX_BOUNDS_TOP -> {
                val layout = mReplicationLayout.evaluate(context)
                // Same rule as the left edge, on the vertical axis for COLUMN: the first trailing
                // child goes below the last replicant plus the gap.
                if (layout == ReplicationLayout.COLUMN && child == trailingChildren.firstOrNull()) {
                    if (recycling) {
                        return 0f
                    }
                    // the first trailing child of a column is placed below the last replicant
                    replicationData.evaluate(context)
                    val last = replicants.lastOrNull()?.value?.sizeAttributes ?: return 0f
                    return last.top.evaluate(context) + last.height.evaluate(context) + gap.evaluate(context)
                }
                // VERTICAL chains only replicated children, while COLUMN chains every child,
                // leading ones included.
                if ((child.params.replicantSpec != null && layout == ReplicationLayout.VERTICAL) ||
                    layout == ReplicationLayout.COLUMN) {
                    if (recycling) {
                        return 0f
                    }
                    // a replicated child is placed below its previous sibling
                    val previous = child.params.prevSibling?.sizeAttributes ?: return 0f
                    return previous.top.evaluate(context) + previous.height.evaluate(context) + gap.evaluate(context)
                }
                return child.sizeAttributes.intrinsicTop.evaluate(context)
            }
            BOX_BOUNDS_WIDTH -> return child.sizeAttributes.intrinsicWidth.evaluate(context)
            BOX_BOUNDS_HEIGHT -> return child.sizeAttributes.intrinsicHeight.evaluate(context)
            else -> return 0f
        }
    }

    override fun restoreInstanceState(state: JGOBoxInstanceState?) {
        if (state is JGORecyclingReplicatorBoxState) {
            firstVisibleItemIndex.setValue(state.position)
            firstVisibleItemOffset.setValue(state.offset)
        } else {
            super.restoreInstanceState(state)
        }
    }

    companion object {
        // finds the item at the current scroll position and how far the scroll position is past its start
        fun calculateFirstVisibleItemAndOffset(
            box: JGOReplicatorBox,
            context: JGOExpressionContext
        ): Pair<Int, Float>? {
            // A layout whose axis differs from the scroll direction gives (0, 0) rather than null.
            val isVertical = matchesScrollDirection(box, context) ?: return Pair(0, 0f)
            val targetOffset = if (isVertical) {
                box.scrollY.evaluate(context)
            } else {
                box.scrollX.evaluate(context)
            }
            // ROW and COLUMN scan every child in childAt order, while other layouts scan only the
            // replicants, creating each one's box.
            val layoutItems = if (box.mReplicationLayout.evaluate(context).includesHeaderFooter) {
                box.evaluateChildren(context)
            } else {
                box.replicationData.evaluate(context)
                box.replicants.asSequence().map { it.value }
            }
            // Scans from the last item back to the first and returns the first item whose start is
            // at or before the scroll offset; with tops 0, 100 and 200 and scrollY 150 the result
            // is index 1, offset 50. Null means no item starts at or before the scroll offset, and
            // the resolvers turn that into 0.
            for ((index, child) in layoutItems.withIndex().toList().reversed()) {
                val offset = targetOffset - (if (isVertical) child.sizeAttributes.top else child.sizeAttributes.left).evaluate(context)
                if (offset >= 0f) {
                    return Pair(index, offset)
                }
            }
            return null
        }

        /**
         * True for a vertical layout scrolling vertically, false for a horizontal layout scrolling
         * horizontally, and null for CUSTOM or any mismatch.
         */
        fun matchesScrollDirection(
            box: JGOReplicatorBox,
            context: JGOExpressionContext
        ): Boolean? {
            return when (box.mReplicationLayout.evaluate(context)) {
                ReplicationLayout.VERTICAL, ReplicationLayout.COLUMN -> {
                    if (box.scrollDirection == JGOScrollDirection.VERTICAL) {
                        true
                    } else {
                        null
                    }
                }
                ReplicationLayout.HORIZONTAL, ReplicationLayout.ROW -> {
                    if (box.scrollDirection == JGOScrollDirection.HORIZONTAL) {
                        false
                    } else {
                        null
                    }
                }
                ReplicationLayout.CUSTOM -> null
            }
        }

        object FirstVisibleItemIndexResolver : ParamResolver<Int, JGOBox> {
            override fun resolve(
                holder: JGOBox,
                attr: JGONodeAttribute<*, *>,
                context: JGOExpressionContext
            ): Int {
                val box = holder as JGOReplicatorBox
                val result = calculateFirstVisibleItemAndOffset(box, context)
                return result?.first ?: 0
            }

            override val type: PositionValue
                get() = PositionValue.BuiltinValue
        }

        object FirstVisibleItemOffsetResolver : ParamResolver<Float, JGOBox> {
            override fun resolve(
                holder: JGOBox,
                attr: JGONodeAttribute<*, *>,
                context: JGOExpressionContext
            ): Float {
                val box = holder as JGOReplicatorBox
                val result = calculateFirstVisibleItemAndOffset(box, context)
                return result?.second ?: 0f
            }

            override val type: PositionValue
                get() = PositionValue.BuiltinValue
        }

        /**
         * Counts the first visible item as passed once more than half of it has scrolled out:
         * index 3 with offset 60 and item height 100 gives 4, while offset 50 keeps 3. The index
         * uses childAt numbering.
         */
        object CurrentItemIndexResolver : ParamResolver<Int, JGOBox> {
            override fun resolve(
                holder: JGOBox,
                attr: JGONodeAttribute<*, *>,
                context: JGOExpressionContext
            ): Int {
                val box = holder as JGOReplicatorBox
                val isVertical = matchesScrollDirection(box, context) ?: return 0
                var index = box.firstVisibleItemIndex.evaluate(context)
                val offset = box.firstVisibleItemOffset.evaluate(context)
                val item = box.childAt(index)
                // count the item as passed once more than half of it is scrolled out
                if (item != null &&
                    offset > (if (isVertical) item.sizeAttributes.height else item.sizeAttributes.width).evaluate(context) / 2) {
                    index++
                }
                return index
            }

            override val type: PositionValue
                get() = PositionValue.BuiltinValue
        }
    }

    /**
     * includesHeaderFooter is true only for ROW and COLUMN, and decides whether leading and
     * trailing children count in childAt, indexOfChild and currentItemIndex.
     */
    enum class ReplicationLayout(
        val jsonValue: String,
        val includesHeaderFooter: Boolean
    ) {
        VERTICAL("vertical", includesHeaderFooter = false),
        HORIZONTAL("horizontal", includesHeaderFooter = false),
        ROW("row", includesHeaderFooter = true),
        COLUMN("column", includesHeaderFooter = true),
        CUSTOM("custom", includesHeaderFooter = false),
    }
}

// The replicator's calls on the app, under the names it uses.
private val JGOReplicatorBox.contentAttribute get() = replicationData
private fun JGOReplicatorBox.invalidateLayout() = onLayoutChanged()
/** The clock reads the system time directly and keeps no cache. */
private fun com.calreren.sdk.infra.Clock.clearCache() = Unit
/**
 * Every access wraps the scene's services in a new ReplicatorAppServices object, which keeps no
 * state of its own.
 */
private val JGOScene.app get() = ReplicatorAppServices(services)

/**
 * diagnostics, valueModel and inspector all return this same object, so the replicator's calls on
 * each land on the methods below.
 */
private class ReplicatorAppServices(val services: BoxDependencies) {
    val diagnostics get() = this
    val valueModel get() = this
    val inspector get() = this
    /** The live-edit path (data or template changed in place) runs only with debugging on. */
    val enabled get() = services.deviceSettings.isDebugEnabled()
    fun beginCheck() = services.logger.debug("JGOReplicatorBox", null) { "Fast Replicator: checking" }
    fun endCheck() = services.logger.debug("JGOReplicatorBox", null) { "Fast Replicator: enabled" }
    /** Listeners hear of the change through the action queue, as for any other attribute. */
    fun onChanged(box: JGOBox, key: JGONodeAttributeKey) = services.actionQueue.markAttributeDirty(box, key)
}
/**
 * True whenever the attribute has an evaluator, that is, when its value comes from an expression.
 */
private val JGONodeAttribute<*, *>.isExpressionBound get() = evaluator != null
