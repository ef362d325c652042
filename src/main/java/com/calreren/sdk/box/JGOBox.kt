package com.calreren.sdk.box

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.AttributeSource
import com.calreren.sdk.box.params.BoxBorderParams
import com.calreren.sdk.box.params.BoxBoundsParams
import com.calreren.sdk.box.params.ConstantExpression
import com.calreren.sdk.box.params.ExpressionEvaluator
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGOSizeType
import com.calreren.sdk.box.params.MarginAttributes
import com.calreren.sdk.box.params.PaddingAttributes
import com.calreren.sdk.box.params.RoundedCornerAttributes
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.BoxBindTarget
import com.calreren.sdk.ui.JGOAccessibilityTraits
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGOVisualNode
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors
import helpers.createBoundAttribute
import helpers.createDefaultAttribute
import helpers.newIdCounter
import kotlin.math.max

abstract class JGOBox(
    val params: Parameters<out JGOAbstractBoxModel>,
    defaultScrollDirection: JGOScrollDirection
) : AttributeHolder(), JGOSizeResolver {

    constructor(params: Parameters<out JGOAbstractBoxModel>) : this(params, JGOScrollDirection.NONE)

    var view: BoxBindTarget? = null
    val parent: JGOSizeResolver = params.parent
    /**
     * Non-null only when the direct parent is a pager. isVisibleInHierarchy then treats this box
     * as visible only while it is the pager's current page.
     */
    val pager: JGOPagerBox? = parent as? JGOPagerBox
    val name: String =
        params.spec.name.takeIf { params.replicantSpec == null }
            .let { if (it.isNullOrEmpty()) "BOX${idGenerator.next()}" else it }

    var visible: JGONodeAttribute<Boolean, JGOBox> = createAttribute(
        params.spec.visible,
        JGONodeAttributeKey.BOX_VISIBLE,
        JGONodeAttributeValueType.BooleanType,
        true
    )

    val commonStyle: JGOCommonStyleAttributes = JGOCommonStyleAttributes(this, params.spec)

    val pressConfirmation = createAttribute(
        params.spec.pressConfirmation,
        JGONodeAttributeKey.BOX_PRESS_CONFIRMATION,
        JGONodeAttributeValueType.BooleanType
    )
    val pressConfirmationMessage = createAttribute(
        params.spec.pressConfirmationMessage, JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_MESSAGE, defaultConfirmMessage
    )
    val pressConfirmationNoLabel = createAttribute(
        params.spec.pressConfirmationNoLabel, JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_NO_LABEL, defaultNoLabel
    )
    val pressConfirmationYesLabel = createAttribute(
        params.spec.pressConfirmationYesLabel, JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_YES_LABEL, defaultYesLabel
    )

    val accessibilityLabel = createAttribute(
        params.spec.accessibilityLabel,
        JGONodeAttributeKey.BOX_ACCESSIBILITY_LABEL,
        JGONodeAttributeValueType.StringType,
        null
    )

    val sizeAttributes = BoxBoundsParams(this, params.spec)
    val insetAttributes = PaddingAttributes(this, params.spec)
    val spacingAttributes = MarginAttributes(this, params.spec)

    val childAttributeProvider: JGOAttributeScope? =
        (parent as? JGOBox)?.createChildProvider(this, params.spec)
    val maxChildExtentX = createDefaultAttribute(
        this,
        JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X,
        JGONodeAttributeValueType.FloatValue,
        MaxChildExtentXProvider
    )
    val maxChildExtentY = createDefaultAttribute(
        this,
        JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y,
        JGONodeAttributeValueType.FloatValue,
        MaxChildExtentYProvider
    )
    val flexAttributes = BoxBorderParams(this, params.spec)
    val edgeAttributes = RoundedCornerAttributes(this, params.spec)

    val scrollX = createAttribute(params.spec.scrollX, JGONodeAttributeKey.BOX_SCROLL_X, JGONodeAttributeValueType.FloatValue)
    val scrollY = createAttribute(params.spec.scrollY, JGONodeAttributeKey.BOX_SCROLL_Y, JGONodeAttributeValueType.FloatValue)
    val pressable = createAttribute(
        params.spec.pressable,
        JGONodeAttributeKey.USERINTERACTION_PRESSABLE,
        JGONodeAttributeValueType.BooleanType
    )
    val scrollable = createAttribute(
        params.spec.scrollable,
        JGONodeAttributeKey.USERINTERACTION_SCROLLABLE,
        JGONodeAttributeValueType.BooleanType.withDefault(defaultScrollDirection != JGOScrollDirection.NONE)
    )
    val mScrollDirection = createAttribute(
        params.spec.scrollDirection,
        JGONodeAttributeKey.USERINTERACTION_SCROLL_DIRECTION,
        JGONodeAttributeValueType.EnumType(
            JGOScrollDirection.values(),
            JGOScrollDirection::jsonValue,
            defaultScrollDirection
        )
    )

    val press: ActionParams? =
        ActionParams.createResolver(this, params.spec.pressAction, JGOCauseType.CT_BUTTON_PRESS)

    val afterPress: ActionParams? =
        ActionParams.createResolver(this, params.spec.afterPressAction, JGOCauseType.CT_BUTTON_PRESS)

    /**
     * A value that is not a Sequence coerces to an empty sequence instead of failing.
     */
    val children = createDefaultAttribute(
        this,
        JGONodeAttributeKey.BOX_CHILDREN,
        JGONodeAttributeValueType.CoercedType(emptySequence<JGOBox>()) { it as? Sequence<JGOBox> },
        ChildSequenceProvider
    )
    val pendingChildren = ArrayList<JGOBox>()
    val childLayout = ChildrenProvider(this)

    /**
     * Computed once on first access, so later changes to scrollable or the scroll direction do not
     * affect it. An axis sized Auto grows with its content, so it never scrolls on that axis. AUTO
     * is turned off only when both axes are Auto.
     */
    val scrollDirection: JGOScrollDirection by lazy {
        if (!scrollable.value()) {
            JGOScrollDirection.NONE
        } else {
            val direction = when (mScrollDirection.value()) {
                JGOScrollDirection.VERTICAL -> if (sizeAttributes.height.source?.type is JGOSizeType.Auto) {
                    JGOScrollDirection.NONE
                } else {
                    JGOScrollDirection.VERTICAL
                }
                JGOScrollDirection.HORIZONTAL -> if (sizeAttributes.width.source?.type is JGOSizeType.Auto) {
                    JGOScrollDirection.NONE
                } else {
                    JGOScrollDirection.HORIZONTAL
                }
                JGOScrollDirection.AUTO -> if (sizeAttributes.height.source?.type is JGOSizeType.Auto &&
                    sizeAttributes.width.source?.type is JGOSizeType.Auto
                ) {
                    JGOScrollDirection.NONE
                } else {
                    JGOScrollDirection.AUTO
                }
                JGOScrollDirection.NONE -> JGOScrollDirection.NONE
            }
            params.scene.services.logger.config.isEnabled()
            direction
        }
    }

    /**
     * Lazy depth-first pre-order walk: this box, then each child's subtree. Nothing is visited
     * until the sequence is iterated, so declaring it before the children exist is harmless.
     */
    val tree: Sequence<JGOBox> = sequence {
        yield(this@JGOBox)
        for (child in collectChildren(JGOExpressionContext.EMPTY, true, false)) {
            yieldAll(child.tree)
        }
    }

    val childBoxes = ArrayList<JGOBox>()

    init {
        var prev: JGOBox? = null
        // Each child is created with the previously created sibling, so children are built in spec
        // order.
        for (childSpec in params.spec.childSpecs) {
            prev = BoxFactory.createBox(params.scene, this, childSpec, prev)
            childBoxes.add(prev)
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so this lookup must stay
     * below the init block that fills childBoxes. Moved above it, childBoxes would still be empty
     * and swipeBox and pullBox would always be null.
     */
    val swipeBox = childBoxes.find { it.boxType == JGOBoxType.SWIPE } as? JGOSwipeBox
    val pullBox =
        childBoxes.find { it.boxType == JGOBoxType.PULL } as? JGOPullToRefreshBox

    /**
     * This runs after childBoxes is filled. BOX_CHILDREN is reassigned with null only when a
     * listener for it is already registered; with no listeners it is left untouched.
     */
    init {
        val childrenObserved = synchronized(attributeObservers) {
            val observers = attributeObservers[JGONodeAttributeKey.BOX_CHILDREN]
            observers != null && observers.listeners.isNotEmpty()
        }
        if (childrenObserved) {
            children.assign(null)
        }
    }

    val boxType: JGOBoxType get() = params.spec.type

    val boxId: String? get() = params.spec.id.takeIf { params.replicantSpec == null }

    val replicantIndex: Int? get() = params.replicantSpec?.index

    /**
     * Non-pressable boxes are GENERIC. A pressable box is a LINK when either of its actions is a
     * navigation type, and a BUTTON otherwise.
     */
    val accessibilityRole: JGOAccessibilityTraits.Role
        get() {
            if (!isPressable()) {
                return JGOAccessibilityTraits.Role.GENERIC
            }
            val spec = params.spec
            val isLink = sequenceOf(spec.pressAction, spec.afterPressAction)
                .mapNotNull { it }
                .any { navigationActionTypes.contains(it.actionType) }
            return if (isLink) JGOAccessibilityTraits.Role.LINK else JGOAccessibilityTraits.Role.BUTTON
        }

    val visualChildren: List<JGOVisualNode>
        get() = currentChildren().mapNotNull { it.asVisual() }.toList()

    fun <ValueT> createAttribute(
        model: JGOValueModel?,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue
    ): JGONodeAttribute<ValueT, JGOBox> = createBoundAttribute(this, model, key, type, defaultValue)

    fun <ValueT> createUnboundAttribute(
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue
    ): JGONodeAttribute<ValueT, JGOBox> = JGONodeAttribute(this, key, type, null, defaultValue)

    fun saveInstanceState() {
        params.scene.services.instanceStates.save(this, createInstanceState())
    }

    /**
     * The swipe primary and secondary triggers and the pull-refresh trigger do nothing unless that
     * child box is visible in the tree and has the matching action.
     */
    fun triggerSwipeSecondary() {
        if (hasVisibleSwipeBox()) {
            val swipe = swipeBox
            if (swipe != null) {
                val queue = swipe.params.scene.services.actionQueue
                swipe.secondaryAction?.let { queue.enqueue(it) }
            }
        }
    }

    fun triggerSwipePrimary() {
        if (hasVisibleSwipeBox()) {
            val swipe = swipeBox
            if (swipe != null) {
                val queue = swipe.params.scene.services.actionQueue
                swipe.primaryAction?.let { queue.enqueue(it) }
            }
        }
    }

    fun triggerPullRefresh() {
        if (hasVisiblePullBox()) {
            val pull = pullBox
            if (pull != null) {
                val queue = pull.params.scene.services.actionQueue
                pull.refreshAction?.let { queue.enqueue(it) }
            }
        }
    }

    /**
     * Idempotent and synchronized: a second call returns at once. The base teardown runs first,
     * then the view and pending children are dropped, then every current child is destroyed
     * recursively.
     */
    @Synchronized
    override fun destroy() {
        if (isDestroyed) {
            return
        }
        super.destroy()
        view = null
        pendingChildren.clear()
        for (child in currentChildren()) {
            child.destroy()
        }
    }

    final override fun dispatcher(): AttributeDispatcher = params.scene.services.attributeDispatcher

    final override fun onAttributeChanged(key: JGONodeAttributeKey, silent: Boolean) {
        handleAttributeChange(key, silent)
        super.onAttributeChanged(key, silent)
    }

    /**
     * Calls on a destroyed box are ignored. A key that resolves to a single attribute is assigned
     * directly and never reaches the shorthand fan-out below.
     */
    override fun setAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
        if (isDestroyed) {
            return
        }
        val attribute = findAttribute(attrKey)
        if (attribute != null) {
            attribute.assign(value)
            return
        }
        // Shorthand keys that fan out to several attributes, matched by ordinal.
        when (attrKey.ordinal) {
            52 -> for (inset in insetAttributes.all) inset.assign(value)
            47 -> for (spacing in spacingAttributes.all) spacing.assign(value)
            18 -> for (border in listOf(
                flexAttributes.leftWidth,
                flexAttributes.topWidth,
                flexAttributes.bottomWidth,
                flexAttributes.rightWidth
            )) border.assign(value)
            23 -> for (border in listOf(
                flexAttributes.leftColor,
                flexAttributes.topColor,
                flexAttributes.bottomColor,
                flexAttributes.rightColor
            )) border.assign(value)
            28 -> for (corner in listOf(
                edgeAttributes.bottomLeft,
                edgeAttributes.bottomRight,
                edgeAttributes.topLeft,
                edgeAttributes.topRight
            )) corner.assign(value)
        }
    }

    open fun collectChildren(
        context: JGOExpressionContext,
        fromTree: Boolean,
        fromAttribute: Boolean
    ): Sequence<JGOBox> = childBoxes.asSequence()

    /**
     * Each lock is held only for its own registry, and the two are never held together. Children
     * are unregistered after both locks are released, so the recursion never runs while holding
     * either lock.
     */
    fun unregisterObservers() {
        val repository = params.scene.services.variableRepository
        val repositoryLock = repository.lock
        repositoryLock.lock()
        try {
            for (monitor in repository.globalMonitors.values) {
                monitor.unregister(this)
            }
            for (monitor in repository.sceneMonitors.values) {
                monitor.unregister(this)
            }
        } finally {
            repositoryLock.unlock()
        }
        val registry = params.scene.services.subscriptions
        val registryLock = registry.lock
        registryLock.lock()
        try {
            registry.boxes.remove(this)
            for ((_, watcher) in registry.watchers) {
                watcher.unregister(this)
            }
        } finally {
            registryLock.unlock()
        }
        for (child in currentChildren()) {
            child.unregisterObservers()
        }
    }

    open fun indexOfChild(child: JGOBox): Int? {
        val index = currentChildren().indexOf(child)
        return if (index >= 0) index else null
    }

    open fun getAttributeProviders(): Sequence<JGOAttributeProvider> = sequence {
        yield(sizeAttributes)
        yield(spacingAttributes)
        yield(insetAttributes)
        yield(flexAttributes)
        yield(edgeAttributes)
        yield(commonStyle)
        childAttributeProvider?.let { yield(it) }
    }

    fun evaluateAttribute(attrKey: JGONodeAttributeKey, context: JGOExpressionContext): Any? =
        getBoxAttributeValueProvider(attrKey)?.provideValue(context)

    /**
     * Providers are searched before the box's own fields, in the order getAttributeProviders
     * yields them. A provider that claims a key therefore shadows the matching field here.
     */
    open fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        for (provider in getAttributeProviders()) {
            val attribute = provider.attribute(attrKey)
            if (attribute != null) {
                return attribute
            }
        }
        return when (attrKey) {
            JGONodeAttributeKey.BOX_VISIBLE -> visible
            JGONodeAttributeKey.BOX_CHILDREN -> children
            JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X -> maxChildExtentX
            JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y -> maxChildExtentY
            JGONodeAttributeKey.BOX_SCROLL_X -> scrollX
            JGONodeAttributeKey.BOX_SCROLL_Y -> scrollY
            JGONodeAttributeKey.USERINTERACTION_SCROLLABLE -> scrollable
            JGONodeAttributeKey.USERINTERACTION_SCROLL_DIRECTION -> mScrollDirection
            JGONodeAttributeKey.USERINTERACTION_PRESSABLE -> pressable
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION -> pressConfirmation
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_MESSAGE -> pressConfirmationMessage
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_NO_LABEL -> pressConfirmationNoLabel
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_YES_LABEL -> pressConfirmationYesLabel
            else -> null
        }
    }

    /**
     * Keys without a stored attribute fall back to values computed on demand. BOX_IS_ROOTBOX is
     * true when the parent is not a box.
     */
    open fun getBoxAttributeValueProvider(attrKey: JGONodeAttributeKey): ExpressionEvaluator? {
        val attribute = findAttribute(attrKey)
        if (attribute != null) {
            return attribute
        }
        return when (attrKey) {
            JGONodeAttributeKey.BOX_IS_ENV -> ConstantExpression(false)
            JGONodeAttributeKey.BOX_IS_ROOTBOX -> ConstantExpression(parent !is JGOBox)
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_DATA -> ConstantExpression(params.replicantSpec?.data)
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_INDEX -> ConstantExpression(replicantIndex)
            JGONodeAttributeKey.BOX_BOUNDS_MIN_CONTENT_WIDTH -> object : ExpressionEvaluator {
                override fun provideValue(context: JGOExpressionContext): Any? =
                    provideContentWidth(JGOContentSize.Min, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_MIN_CONTENT_HEIGHT -> object : ExpressionEvaluator {
                override fun provideValue(context: JGOExpressionContext): Any? =
                    provideContentHeight(JGOContentSize.Min, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_MAX_CONTENT_WIDTH -> object : ExpressionEvaluator {
                override fun provideValue(context: JGOExpressionContext): Any? =
                    provideContentWidth(JGOContentSize.Max, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_MAX_CONTENT_HEIGHT -> object : ExpressionEvaluator {
                override fun provideValue(context: JGOExpressionContext): Any? =
                    provideContentHeight(JGOContentSize.Max, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_FIT_CONTENT_WIDTH -> object : ExpressionEvaluator {
                override fun provideValue(context: JGOExpressionContext): Any? =
                    provideContentWidth(JGOContentSize.Fit { computeWidth(parent, context) }, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_FIT_CONTENT_HEIGHT -> object : ExpressionEvaluator {
                override fun provideValue(context: JGOExpressionContext): Any? =
                    provideContentHeight(JGOContentSize.Fit { computeWidth(parent, context) }, context)
            }
            else -> null
        }
    }

    final override fun height(context: JGOExpressionContext): Float =
        sizeAttributes.resolvedHeight.provideValue(context)

    final override fun width(context: JGOExpressionContext): Float =
        sizeAttributes.resolvedWidth.provideValue(context)

    open fun createInstanceState(): JGOBoxInstanceState =
        JGOScrollableBoxState(scrollX.value(), scrollY.value())

    /**
     * A parent whose pressable attribute is bound counts as pressable even while the bound value
     * is currently false.
     */
    fun hasPressableAncestor(): Boolean {
        val parentBox = parent as? JGOBox
        return parentBox != null &&
            (parentBox.pressable.source != null || parentBox.isPressable() || parentBox.hasPressableAncestor())
    }

    /**
     * Returns false only for an unbound background that parses to transparent. A bound background
     * always counts, whatever its current value.
     */
    open fun hasBackground(): Boolean {
        val background = commonStyle.backgroundColor
        if (background.source == null) {
            if (Color2.parse(background.value()) == DefaultColors.TRANSPARENT) {
                return false
            }
        }
        return true
    }

    fun pressConfirmationDialog(): JGODialog.Confirmation? {
        if (!pressConfirmation.value()) {
            return null
        }
        // Blank values fall back to the same texts as the attribute defaults, so an empty bound
        // string still yields a readable dialog.
        val message = pressConfirmationMessage.value()?.takeUnless { it.isBlank() } ?: "Proceed?"
        val yesLabel = pressConfirmationYesLabel.value()?.takeUnless { it.isBlank() } ?: "Yes"
        val noLabel = pressConfirmationNoLabel.value()?.takeUnless { it.isBlank() } ?: "No"
        return JGODialog.Confirmation(message, yesLabel, noLabel, null)
    }

    fun replicantRoot(): JGOBox? =
        if (params.replicantSpec != null) this else (parent as? JGOBox)?.replicantRoot()

    /**
     * The checks run in order: not pressable, then destroyed, then no press action. Each one logs
     * a warning and returns.
     */
    fun onPress() {
        val logger = params.scene.services.logger
        if (!isPressable()) {
            logger.warn("JGOBox", null) { "onPress($this) called but isPressable == false" }
            return
        }
        if (isDestroyed) {
            logger.warn("JGOBox", null) { "onPress($this) called but isDestroyed == true" }
            return
        }
        val pressHandler = press ?: run {
            logger.warn("JGOBox", null) { "onPress($this) called but pressHandler == null" }
            return
        }
        logger.debug("JGOBox", null) { "onPress($this)" }
        val confirmation = pressConfirmationDialog()
        val scene = params.scene
        // Without confirmation, press and afterPress are enqueued in that order. With
        // confirmation, one posted action shows the dialog and runs both in that order only if it
        // is accepted. Declining runs neither.
        if (confirmation == null) {
            scene.services.actionQueue.enqueue(pressHandler)
            afterPress?.let { scene.services.actionQueue.enqueue(it) }
        } else {
            scene.services.actionQueue.post(JGOAction {
                if (!dialogs.confirm(confirmation)) {
                    return@JGOAction
                }
                actionQueue.execute(pressHandler)
                afterPress?.let { actionQueue.execute(it) }
            })
        }
    }

    open fun dispatchAttach() {
        for (child in currentChildren()) {
            child.dispatchAttach()
        }
    }

    open fun dispatchDetach() {
        for (child in currentChildren()) {
            child.dispatchDetach()
        }
    }

    /**
     * Scroll position is marked as user-set and saved immediately, so restoreInstanceState can put
     * it back later.
     */
    fun scrollToY(value: Float) {
        scrollY.setValue(value, fromUser = true)
        saveInstanceState()
    }

    fun isVisibleInTree(): Boolean = isVisibleInHierarchy(this)

    /**
     * A box that does not scroll on the asked axis defers to its parent. The result is true if any
     * ancestor scrolls on that axis, and false at a root that does not.
     */
    fun canScroll(vertical: Boolean): Boolean {
        val scrolls = when (scrollDirection) {
            JGOScrollDirection.NONE -> false
            JGOScrollDirection.VERTICAL -> vertical
            JGOScrollDirection.HORIZONTAL -> !vertical
            JGOScrollDirection.AUTO -> true
        }
        if (!scrolls) {
            val parentBox = parent
            if (parentBox !is JGOBox || !parentBox.canScroll(vertical)) {
                return false
            }
        }
        return true
    }

    fun isVisible(context: JGOExpressionContext): Boolean = visible.provideValue(context)

    /**
     * Children are told of visibility changes even for silent updates. Only the action-queue
     * notification depends on silent being false.
     */
    open fun handleAttributeChange(key: JGONodeAttributeKey, silent: Boolean) {
        if (key == JGONodeAttributeKey.BOX_VISIBLE) {
            onVisibilityChanged()
        }
        if (!silent) {
            // These keys are not forwarded to the action queue.
            when (key.ordinal) {
                6, 33, 34, 35, 36, 61, 62, 63, 64, 65, 66, 113, 114, 115 -> Unit
                else -> if (view != null) {
                    params.scene.services.actionQueue.notifyAttributeChanged(this, key)
                }
            }
        }
    }

    open fun onVisibilityChanged() {
        for (child in collectChildren(JGOExpressionContext.EMPTY, false, false)) {
            child.onVisibilityChanged()
        }
    }

    fun scrollToX(value: Float) {
        scrollX.setValue(value, fromUser = true)
        saveInstanceState()
    }

    open fun findChild(context: JGOExpressionContext, name: String): JGOBox? =
        childBoxes.firstOrNull { it.name == name }

    fun evaluateChildren(context: JGOExpressionContext): Sequence<JGOBox> = children.provideValue(context)

    /**
     * Result is the vertical insets plus the largest bottom edge among visible children. A child's
     * bottom edge is its y offset (only for Top/Middle/Bottom/Percent positioning, otherwise 0),
     * plus its height, plus its bottom margin. Example: insets 8 + 8, one child 100 tall at y 20
     * with bottom margin 4, gives 16 + 124 = 140. With no visible children only the insets and the
     * FloatValue default remain.
     */
    open fun provideContentHeight(size: JGOContentSize, context: JGOExpressionContext): Float {
        val insets = insetAttributes
        val verticalInsets = insets.bottom.provideValue(context) + insets.top.provideValue(context)
        val tallestChild = evaluateChildren(context)
            .filter { it.isVisible(context) }
            .map { child ->
                val bounds = child.sizeAttributes
                val heightType = bounds.contentHeight.source?.type
                // A percent-height child adds 0 here, so it never raises the content height.
                val childHeight = if (heightType is JGOSizeType.Percent) {
                    0f
                } else if (heightType is JGOSizeType.Auto) {
                    child.provideContentHeight(
                        if (size is JGOContentSize.Fit) {
                            // For Fit sizing, the child's available width is measured with this
                            // box's width fixed to the current available width, so nested Auto
                            // children wrap against the right bound.
                            JGOContentSize.Fit { computeWidth(child, context.withWidth(this, size.available())) }
                        } else {
                            size
                        },
                        context
                    )
                } else {
                    bounds.contentHeight.provideValue(context)
                }
                val yType = bounds.y.source?.type
                val positioned = yType == JGOSizeType.Top || yType == JGOSizeType.Middle ||
                    yType == JGOSizeType.Bottom || yType is JGOSizeType.Percent
                val offset = (if (positioned) bounds.y.provideValue(context) else 0f) + childHeight
                child.spacingAttributes.bottom.provideValue(context) + offset
            }
            .maxOrNull()
        return verticalInsets + (tallestChild ?: JGONodeAttributeValueType.FloatValue.defaultValue)
    }

    /**
     * Percent-width children count as 0. Positioned children use their maxX and others their
     * extentX. The total is clamped so it is never below 0.
     */
    open fun provideContentWidth(size: JGOContentSize, context: JGOExpressionContext): Float {
        val insets = insetAttributes
        val horizontalInsets = insets.right.provideValue(context) + insets.left.provideValue(context)
        val widestChild = evaluateChildren(context)
            .filter { it.isVisible(context) }
            .map { child ->
                val bounds = child.sizeAttributes
                if (bounds.contentWidth.source?.type is JGOSizeType.Percent) {
                    0f
                } else {
                    val xType = bounds.x.source?.type
                    val positioned = xType == JGOSizeType.Left || xType == JGOSizeType.Center ||
                        xType == JGOSizeType.Right || xType is JGOSizeType.Percent
                    if (positioned) bounds.maxX.provideValue(context) else bounds.extentX.provideValue(context)
                }
            }
            .maxOrNull()
        return max(0.0f, horizontalInsets + (widestChild ?: JGONodeAttributeValueType.FloatValue.defaultValue))
    }

    /**
     * The luminance threshold of 0.5 picks black text on light backgrounds and white on dark ones.
     * With no background set, the nearest ancestor's background decides. At the root the result is
     * black.
     */
    open fun contrastColor(context: JGOExpressionContext): Color2 {
        val background = commonStyle.resolveBackgroundColor(context)
        if (background != null) {
            return if (background.luminance() > 0.5) DefaultColors.BLACK else DefaultColors.WHITE
        }
        return (parent as? JGOBox)?.contrastColor(context) ?: DefaultColors.BLACK
    }

    /**
     * States that are not scroll states are ignored, leaving both scroll offsets untouched.
     */
    open fun restoreInstanceState(state: JGOBoxInstanceState?) {
        val scrollState = state as? JGOScrollableBoxState
        if (scrollState != null) {
            scrollX.restore(scrollState.scrollX)
            scrollY.restore(scrollState.scrollY)
        }
    }

    fun hasVisibleSwipeBox(): Boolean {
        val box = swipeBox
        return box != null && box.isVisibleInTree()
    }

    fun hasPullChild(): Boolean = currentChildren().firstOrNull { it.boxType == JGOBoxType.PULL } != null

    fun prepareLayout() {}

    open fun createChildProvider(childBox: JGOBox, childSpec: JGOAbstractBoxModel): JGOAttributeScope? = null

    fun currentChildren(): Sequence<JGOBox> = children.value()

    open fun unbindView() {
        view = null
    }

    open fun isScrollContainer(): Boolean = false

    fun asVisual(): JGOVisualNode? = this as? JGOVisualNode

    fun isPressable(): Boolean = pressable.value()

    fun isInsideScrollContainer(): Boolean {
        val parentBox = parent as? JGOBox
        return parentBox != null && parentBox.isScrollContainer()
    }

    open fun onLayoutComplete() {}

    final override fun toString() = "${boxType.jsonValue}(name=$name, id=$boxId)"

    fun hasVisiblePullBox(): Boolean {
        val box = pullBox
        return box != null && box.isVisibleInTree()
    }

    data class Parameters<T : JGOAbstractBoxModel>(
        val scene: JGOScene,
        val spec: T,
        val parent: JGOSizeResolver,
        val prevSibling: JGOBox?,
        val replicantSpec: ReplicantSpec?
    )

    companion object {
        val defaultConfirmMessage =
            JGONodeAttributeValueType.StringType.withDefault("Proceed?")
        val defaultNoLabel = JGONodeAttributeValueType.StringType.withDefault("No")
        val defaultYesLabel = JGONodeAttributeValueType.StringType.withDefault("Yes")

        val idGenerator = newIdCounter()

        val navigationActionTypes: Set<JGOActionType> = setOf(
            JGOActionType.REPLACE_ROOT_SCENE,
            JGOActionType.REPLACE_PARENT_SCENE,
            JGOActionType.NAVIGATE_BACK,
            JGOActionType.OPEN_APP,
            JGOActionType.HTTP
        )

        /**
         * A null box ends the upward walk and counts as visible. A box counts as visible only if
         * it and every ancestor are visible, and, inside a pager, only if it is the current page.
         */
        fun isVisibleInHierarchy(box: JGOBox?): Boolean {
            if (box == null) return true
            if (box.isVisible(JGOExpressionContext.EMPTY)) {
                val pagerBox = box.pager
                if (pagerBox == null || pagerBox.currentPageBox.value() == box) {
                    if (isVisibleInHierarchy(box.parent as? JGOBox)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Returns the width available to the box's content. Example: a 50% box in a parent that
         * resolves to 400, with margins 10 + 10 and insets 5 + 5, gives 0.5 * 400 - 30 = 170. A
         * width already recorded in the context wins over the declared size. Non-box resolvers,
         * and boxes that are neither Auto nor Percent, fall through to their own width().
         */
        fun computeWidth(box: JGOSizeResolver, mctx: JGOExpressionContext): Float {
            if (box is JGOBox) {
                // we've already been sized
                val computed = mctx.widths[box]
                if (computed != null) {
                    return computed -
                        box.insetAttributes.left.provideValue(mctx) -
                        box.insetAttributes.right.provideValue(mctx)
                }

                // auto, compute recursively like a flexbox
                val size = box.sizeAttributes.width.source?.type
                if (size is JGOSizeType.Auto) {
                    return computeWidth(box.parent, mctx) -
                        box.spacingAttributes.left.provideValue(mctx) -
                        box.spacingAttributes.right.provideValue(mctx) -
                        box.insetAttributes.left.provideValue(mctx) -
                        box.insetAttributes.right.provideValue(mctx)
                }

                // percent, also kinda flexbox-y
                if (size is JGOSizeType.Percent) {
                    val parentWidth = computeWidth(box.parent, mctx)
                    return (size.value / 100.0f) * parentWidth -
                        box.spacingAttributes.left.provideValue(mctx) -
                        box.spacingAttributes.right.provideValue(mctx) -
                        box.insetAttributes.left.provideValue(mctx) -
                        box.insetAttributes.right.provideValue(mctx)
                }
            }
            return box.width(mctx)
        }

        fun computeHeight(box: JGOSizeResolver, mctx: JGOExpressionContext): Float {
            if (box is JGOBox) {
                // we've already been sized
                val computed = mctx.widths[box]
                if (computed != null) {
                    return computed -
                        box.insetAttributes.left.provideValue(mctx) -
                        box.insetAttributes.right.provideValue(mctx)
                }

                // percent, also kinda flexbox-y
                val size = box.sizeAttributes.width.source?.type
                if (size is JGOSizeType.Percent) {
                    val parentHeight = computeHeight(box.parent, mctx)
                    return (size.value / 100.0f) * parentHeight -
                        box.spacingAttributes.left.provideValue(mctx) -
                        box.spacingAttributes.right.provideValue(mctx)
                }
            }
            return box.width(mctx)
        }

        object ChildSequenceProvider : AttributeSource<Sequence<JGOBox>, JGOBox> {
            override fun provide(
                box: JGOBox,
                attr: JGONodeAttribute<Sequence<JGOBox>, JGOBox>,
                context: JGOExpressionContext
            ): Sequence<JGOBox> = box.collectChildren(context, false, true)

            override val type: JGOSizeType
                get() = JGOSizeType.Computed
        }
    }
}
