/*
 * Models one node in a tree of boxes built from a box model spec, and turns each spec value into a
 * JGONodeAttribute. An attribute holds either a literal parsed once, a caret-prefixed expression
 * evaluated on each read, or a resolver that computes the value from the box. Property
 * initializers and init blocks run in declaration order, and the first init block builds the whole
 * child subtree through BoxFactory. So swipeBox, pullBox and the children-observer check are set
 * only after every child exists. Attributes are found by key, with the grouped providers searched
 * before the box's own fields. Changes arrive through onAttributeChanged and invalidateAttribute,
 * and presses, swipes and pulls become items on the scene's action queue.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.ParamFactory
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.BoxBorderParams
import com.calreren.sdk.box.params.BoxBoundsParams
import com.calreren.sdk.box.params.ConstantExpression
import com.calreren.sdk.box.params.ExpressionEvaluator
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.box.params.MarginAttributes
import com.calreren.sdk.box.params.PaddingAttributes
import com.calreren.sdk.box.params.RoundedCornerAttributes
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.JGOAccessibilityTraits
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.Lifecycle2 as JGOVisualNode
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors
import com.calreren.sdk.box.params.ParsedAttributeValue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * Also acts as a JGOSizeResolver, so a box can serve as the parent that companion sizing helpers
 * walk up to. defaultScrollDirection sets both the default of scrollable and the default of the
 * requested scroll direction.
 */
abstract class JGOBox(
    val params: Parameters<out JGOAbstractBoxModel>,
    defaultScrollDirection: JGOScrollDirection
) : AttributeHolder(), JGOSizeResolver {

    /**
     * Using NONE here makes scrollable default to false, because its default is true only for a
     * direction other than NONE.
     */
    constructor(params: Parameters<out JGOAbstractBoxModel>) : this(params, JGOScrollDirection.NONE)

    var view: View2? = null
    override val env: LoggerContext get() = params.scene.context.nodeContext
    val parent: JGOSizeResolver = params.parent
    /**
     * Non-null only when the direct parent is a pager. isVisibleInHierarchy uses it to treat every
     * page other than the current one as hidden.
     */
    val pager: JGOPagerBox? = parent as? JGOPagerBox
    /**
     * Replicants ignore the spec name, and so does a spec with a null or empty name. Both get
     * "BOX" plus the next value of the shared counter, so the first such box gets BOX1 and the
     * next gets BOX2, whatever their scene.
     */
    val name: String =
        params.spec.name.takeIf { params.replicantSpec == null }
            .let { if (it.isNullOrEmpty()) "BOX${idGenerator.incrementAndGet()}" else it }

    /**
     * Without a spec value the box is visible.
     */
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
    /**
     * The three defaults are the wrapped strings from the companion. pressConfirmationDialog still
     * swaps in the same text when a value is null or blank.
     */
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

    /**
     * The parent calls createChildProvider while it is still running its own init block, because
     * children are built there. An override therefore runs before the parent's later fields and
     * any subclass fields are initialized.
     */
    val childAttributeProvider: JGOAttributeScope? =
        (parent as? JGOBox)?.createChildProvider(this, params.spec)
    /**
     * There is no spec model here. The value comes from the resolver on each read, and the type's
     * default is held alongside it.
     */
    val maxChildExtentX = createDefaultAttribute(
        this,
        JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MaxChildExtentXEvaluator
    )
    val maxChildExtentY = createDefaultAttribute(
        this,
        JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MaxChildExtentYEvaluator
    )
    /**
     * Holds the per-side borders and border colors that the BOX_BORDERS and BOX_BORDER_COLORS
     * shorthands fan out to.
     */
    val flexAttributes = BoxBorderParams(this, params.spec)
    val edgeAttributes = RoundedCornerAttributes(this, params.spec)

    val scrollX = createAttribute(params.spec.scrollX, JGONodeAttributeKey.BOX_SCROLL_X, JGONodeAttributeValueType.FINITE_FLOAT_TYPE)
    val scrollY = createAttribute(params.spec.scrollY, JGONodeAttributeKey.BOX_SCROLL_Y, JGONodeAttributeValueType.FINITE_FLOAT_TYPE)
    val pressable = createAttribute(
        params.spec.pressable,
        JGONodeAttributeKey.USERINTERACTION_PRESSABLE,
        JGONodeAttributeValueType.BooleanType
    )
    /**
     * Defaults to true exactly when the box was constructed with a scroll direction other than
     * NONE.
     */
    val scrollable = createAttribute(
        params.spec.scrollable,
        JGONodeAttributeKey.USERINTERACTION_SCROLLABLE,
        JGONodeAttributeValueType.BooleanType.wrap(defaultScrollDirection != JGOScrollDirection.NONE)
    )
    /**
     * This is the requested direction. The direction actually used is scrollDirection below, which
     * can reduce this one to NONE.
     */
    val mScrollDirection = createAttribute(
        params.spec.scrollDirection,
        JGONodeAttributeKey.USERINTERACTION_SCROLL_DIRECTION,
        JGONodeAttributeValueType.EnumType(
            JGOScrollDirection.values(),
            JGOScrollDirection::getJsonValue,
            defaultScrollDirection
        )
    )

    /**
     * press and afterPress both carry the button-press cause. onPress treats a null press as
     * nothing to run and only warns.
     */
    val press: ActionParams? =
        ActionParams.fromModel(this, params.spec.pressAction, JGOCauseType.CT_BUTTON_PRESS)

    val afterPress: ActionParams? =
        ActionParams.fromModel(this, params.spec.afterPressAction, JGOCauseType.CT_BUTTON_PRESS)

    /**
     * Any raw value that is not a box sequence is coerced to an empty sequence. Reads go through
     * ChildSequenceProvider, which calls collectChildren with fromAttribute set.
     */
    val children = createDefaultAttribute(
        this,
        JGONodeAttributeKey.BOX_CHILDREN,
        JGONodeAttributeValueType.CoercedType<Sequence<JGOBox>>(emptySequence()) { it as? Sequence<JGOBox> ?: emptySequence() },
        ChildSequenceProvider
    )
    val pendingChildren = ArrayList<JGOBox>()
    internal val childLayout = FloatAttributeResolver(this)

    /**
     * Computed once on first read and cached, so later changes to scrollable or to the requested
     * direction do not change it. For example, a VERTICAL request with an auto intrinsic height
     * yields NONE. AUTO yields NONE only when both width and height are auto.
     */
    @get:JvmName("scrollDirectionValue")
    val scrollDirection: JGOScrollDirection by lazy {
        if (!scrollable.getValue()) {
            JGOScrollDirection.NONE
        } else {
            val direction = when (mScrollDirection.getValue()) {
                JGOScrollDirection.VERTICAL -> if (sizeAttributes.intrinsicHeight.evaluator?.type is PositionValue.AutoValue) {
                    JGOScrollDirection.NONE
                } else {
                    JGOScrollDirection.VERTICAL
                }
                JGOScrollDirection.HORIZONTAL -> if (sizeAttributes.intrinsicWidth.evaluator?.type is PositionValue.AutoValue) {
                    JGOScrollDirection.NONE
                } else {
                    JGOScrollDirection.HORIZONTAL
                }
                JGOScrollDirection.AUTO -> if (sizeAttributes.intrinsicHeight.evaluator?.type is PositionValue.AutoValue &&
                    sizeAttributes.intrinsicWidth.evaluator?.type is PositionValue.AutoValue
                ) {
                    JGOScrollDirection.NONE
                } else {
                    JGOScrollDirection.AUTO
                }
                JGOScrollDirection.NONE -> JGOScrollDirection.NONE
            }
            params.scene.services.logger.logSink.isEnabled
            direction
        }
    }

    /**
     * Lazy and rebuilt on each iteration: this box first, then each child's tree depth-first,
     * using collectChildren with fromTree set.
     */
    val tree: Sequence<JGOBox> = sequence {
        yield(this@JGOBox)
        for (child in collectChildren(JGOExpressionContext.EMPTY, true, false)) {
            yieldAll(child.tree)
        }
    }

    val childBoxes = ArrayList<JGOBox>()

    /**
     * Each child is created with the previously created sibling, so the order of childSpecs is
     * kept in childBoxes. Each child's constructor finishes before the next child starts.
     */
    init {
        var prev: JGOBox? = null
        for (childSpec in params.spec.childSpecs) {
            prev = BoxFactory.createBox(params.scene, this, childSpec, prev)
            childBoxes.add(prev)
        }
    }

    /**
     * Searches only the spec-built childBoxes, not children resolved later, and takes the first
     * match of each type.
     */
    val swipeBox = childBoxes.find { it.boxType == JGOBoxType.SWIPE } as? JGOSwipeBox
    val pullBox =
        childBoxes.find { it.boxType == JGOBoxType.PULL } as? JGOPullToRefreshBox

    /**
     * The observer registry is read under its monitor. The raw children value is reset only when
     * BOX_CHILDREN already has observers at this point.
     */
    init {
        val childrenObserved = synchronized(observers) {
            val registry = observers[JGONodeAttributeKey.BOX_CHILDREN]
            registry != null && registry.hasObservers()
        }
        if (childrenObserved) {
            children.setRawValue(null)
        }
    }

    val boxType: JGOBoxType get() = params.spec.type

    /**
     * Replicants report no id, so copies made from one spec do not share it.
     */
    val boxId: String? get() = params.spec.id.takeIf { params.replicantSpec == null }

    val replicantIndex: Int? get() = params.replicantSpec?.index

    /**
     * A box that is not pressable is GENERIC. It is a LINK when its press or after-press action
     * has a type in navigationActionTypes, such as NAVIGATE_BACK or HTTP, and a BUTTON otherwise.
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

    /**
     * Keeps only the current children that are visual nodes (the aliased Lifecycle2), as a fresh
     * list on each read.
     */
    val visualChildren: List<JGOVisualNode>
        get() = currentChildren().mapNotNull { it.asVisual() }.toList()

    /**
     * createAttribute, bindAttribute, bindDefaultAttribute and the model-based attr all delegate
     * to createBoundAttribute with the same arguments.
     */
    fun <ValueT> createAttribute(
        model: JGOValueModel? = null,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue()
    ): JGONodeAttribute<ValueT, JGOBox> = createBoundAttribute(this, model, key, type, defaultValue)

    fun <ValueT> bindAttribute(
        model: JGOValueModel? = null,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue()
    ): JGONodeAttribute<ValueT, JGOBox> = createBoundAttribute(this, model, key, type, defaultValue)

    fun <ValueT> bindDefaultAttribute(
        model: JGOValueModel?,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue()
    ): JGONodeAttribute<ValueT, JGOBox> = createBoundAttribute(this, model, key, type, defaultValue)

    fun <ValueT> attr(
        model: JGOValueModel?,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue()
    ): JGONodeAttribute<ValueT, JGOBox> = createBoundAttribute(this, model, key, type, defaultValue)

    /**
     * Resolver-backed attribute with no spec model. Its value is computed from the box on each
     * read.
     */
    fun <ValueT> attr(
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        resolver: ParamResolver<ValueT, JGOBox>
    ): JGONodeAttribute<ValueT, JGOBox> = createDefaultAttribute(this, key, type, resolver)

    /**
     * Despite its parameter list, this overload forwards to the factory-based
     * createDefaultAttribute, not the bound path.
     */
    fun <ValueT> attr(
        model: JGOValueModel?,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        factory: ParamFactory<ValueT>
    ): JGONodeAttribute<ValueT, JGOBox> = createDefaultAttribute(model, key, type, factory)

    /**
     * A model string that PositionValue parses for this key (a keyword or a percentage) gets the
     * factory's resolver. Anything the factory has no resolver for binds like createAttribute.
     */
    fun <ValueT> createDefaultAttribute(
        model: JGOValueModel?,
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        factory: ParamFactory<ValueT>
    ): JGONodeAttribute<ValueT, JGOBox> {
        // Only string model values are parsed. A null model, or a value of any other kind, yields
        // no position and takes the fallback.
        val position = (model?.value as? String)?.let { PositionValue.parse(it, key, boxType) }
        // The fallback uses the type's default, because this overload takes no caller default.
        val resolver = position?.let { factory.create(this, it) }
            ?: return createBoundAttribute(this, model, key, type, type.defaultValue())
        return JGONodeAttribute(this, key, type, resolver, type.defaultValue())
    }

    /**
     * No evaluator and no model: the attribute holds only the default until something sets its
     * value.
     */
    fun <ValueT> createUnboundAttribute(
        key: JGONodeAttributeKey,
        type: JGONodeAttributeValueType<ValueT>,
        defaultValue: ValueT = type.defaultValue()
    ): JGONodeAttribute<ValueT, JGOBox> = JGONodeAttribute(this, key, type, null, defaultValue)

    /**
     * Stores the state under this box in the scene stack, where restoreInstanceState can later
     * read it back.
     */
    fun saveInstanceState() {
        params.scene.services.sceneStack.setBoxState(this, createInstanceState())
    }

    /**
     * Runs only while the swipe box is visible in the hierarchy. It enqueues the swipe box's right
     * action on that box's own scene queue, and does nothing if the action is null.
     */
    fun triggerSwipeSecondary() {
        if (hasVisibleSwipeBox()) {
            val swipe = swipeBox
            if (swipe != null) {
                val queue = swipe.params.scene.services.actionQueue
                swipe.swipeRightAction?.let { queue.enqueueItem(it) }
            }
        }
    }

    /**
     * Same as triggerSwipeSecondary, but it enqueues the left action.
     */
    fun triggerSwipePrimary() {
        if (hasVisibleSwipeBox()) {
            val swipe = swipeBox
            if (swipe != null) {
                val queue = swipe.params.scene.services.actionQueue
                swipe.swipeLeftAction?.let { queue.enqueueItem(it) }
            }
        }
    }

    /**
     * Enqueues the pull box's refresh action only while the pull box is visible in the hierarchy.
     */
    fun triggerPullRefresh() {
        if (hasVisiblePullBox()) {
            val pull = pullBox
            if (pull != null) {
                val queue = pull.params.scene.services.actionQueue
                pull.pullToRefreshAction?.let { queue.enqueueItem(it) }
            }
        }
    }

    /**
     * Holds this box's monitor, and each child's destroy takes the child's monitor, so locks are
     * acquired parent first. Once destroyed is true, repeat calls return at once.
     */
    @Synchronized
    override fun destroy() {
        if (destroyed) {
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

    /**
     * Invalidates before removing the observer, so dropping an observer can still mark the key
     * dirty unless silent.
     */
    final override fun unobserve(key: JGONodeAttributeKey, silent: Boolean) {
        invalidateAttribute(key, silent)
        super.unobserve(key, silent)
    }

    /**
     * Does nothing once destroyed. A key with its own attribute gets the value directly. Shorthand
     * keys copy the same value to each side, so BOX_PADDINGS with 8 sets every padding attribute
     * to 8.
     */
    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        if (destroyed) {
            return
        }
        val attribute = findAttribute(attrKey)
        if (attribute != null) {
            attribute.setRawValue(value)
            return
        }
        // Shorthand keys that fan out to several attributes.
        when (attrKey) {
            JGONodeAttributeKey.BOX_PADDINGS -> for (inset in insetAttributes.paddingAttributes) inset.setRawValue(value)
            JGONodeAttributeKey.BOX_MARGINS -> for (spacing in spacingAttributes.marginAttributes) spacing.setRawValue(value)
            JGONodeAttributeKey.BOX_BORDERS -> for (border in listOf(
                flexAttributes.borderLeft,
                flexAttributes.borderTop,
                flexAttributes.borderBottom,
                flexAttributes.borderRight
            )) border.setRawValue(value)
            JGONodeAttributeKey.BOX_BORDER_COLORS -> for (border in listOf(
                flexAttributes.borderColorLeft,
                flexAttributes.borderColorTop,
                flexAttributes.borderColorBottom,
                flexAttributes.borderColorRight
            )) border.setRawValue(value)
            JGONodeAttributeKey.BOX_ROUNDED_CORNERS -> for (corner in listOf(
                edgeAttributes.bottomLeft,
                edgeAttributes.bottomRight,
                edgeAttributes.topLeft,
                edgeAttributes.topRight
            )) corner.setRawValue(value)
            else -> Unit
        }
    }

    /**
     * The base box ignores all three arguments and returns the spec-built children. tree passes
     * fromTree, the children attribute passes fromAttribute, and invalidateChildVisibility passes
     * neither, so overrides can tell the callers apart.
     */
    open fun collectChildren(
        context: JGOExpressionContext,
        fromTree: Boolean,
        fromAttribute: Boolean
    ): Sequence<JGOBox> = childBoxes.asSequence()

    /**
     * The repository lock is released before the subscriptions lock is taken, so the two are never
     * held together. Children are unregistered only after both are released.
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

    /**
     * Returns null instead of -1 when the child is not among the current children.
     */
    open fun indexOfChild(child: JGOBox): Int? {
        val index = currentChildren().indexOf(child)
        return if (index >= 0) index else null
    }

    /**
     * The order here decides shadowing in findAttribute, with the parent-supplied scope searched
     * last. The sequence is rebuilt on each call.
     */
    open val attributeProviders: Sequence<JGOAttributeProvider> get() = sequence {
        yield(sizeAttributes)
        yield(spacingAttributes)
        yield(insetAttributes)
        yield(flexAttributes)
        yield(edgeAttributes)
        yield(commonStyle)
        childAttributeProvider?.let { yield(it) }
    }

    /**
     * Returns null when no attribute or computed provider exists for the key.
     */
    fun evaluateAttribute(attrKey: JGONodeAttributeKey, context: JGOExpressionContext): Any? =
        getAttributeValueProvider(attrKey)?.evaluate(context)

    fun getAttribute(attrKey: JGONodeAttributeKey, context: JGOExpressionContext): Any? = evaluateAttribute(attrKey, context)

    /**
     * Providers are searched before the box's own fields, in the order attributeProviders
     * yields them. A provider that claims a key therefore shadows the matching field here.
     */
    open fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        for (provider in attributeProviders) {
            val attribute = provider.findAttribute(attrKey)
            if (attribute != null) {
                return attribute
            }
        }
        // Reached only when no provider claims the key. Keys not listed here yield null.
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
     * Real attributes win. The computed keys get a new evaluator on each call, and the
     * content-size ones recompute on each evaluate: MIN uses auto sizing, MAX uses fill, and FIT
     * uses the width available inside the parent.
     */
    open fun getAttributeValueProvider(attrKey: JGONodeAttributeKey): ExpressionEvaluator? {
        val attribute = findAttribute(attrKey)
        if (attribute != null) {
            return attribute
        }
        return when (attrKey) {
            JGONodeAttributeKey.BOX_IS_ENV -> ConstantExpression(false)
            // True when the parent is not a box, such as a scene root resolver.
            JGONodeAttributeKey.BOX_IS_ROOTBOX -> ConstantExpression(parent !is JGOBox)
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_DATA -> ConstantExpression(params.replicantSpec?.data)
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_INDEX -> ConstantExpression(replicantIndex)
            JGONodeAttributeKey.BOX_BOUNDS_MIN_CONTENT_WIDTH -> object : ExpressionEvaluator {
                override fun evaluate(context: JGOExpressionContext): Any? =
                    provideContentWidth(JGOInsetAttribute.AutoSizeAttribute.instance, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_MIN_CONTENT_HEIGHT -> object : ExpressionEvaluator {
                override fun evaluate(context: JGOExpressionContext): Any? =
                    provideContentHeight(JGOInsetAttribute.AutoSizeAttribute.instance, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_MAX_CONTENT_WIDTH -> object : ExpressionEvaluator {
                override fun evaluate(context: JGOExpressionContext): Any? =
                    provideContentWidth(JGOInsetAttribute.FillAttribute.instance, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_MAX_CONTENT_HEIGHT -> object : ExpressionEvaluator {
                override fun evaluate(context: JGOExpressionContext): Any? =
                    provideContentHeight(JGOInsetAttribute.FillAttribute.instance, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_FIT_CONTENT_WIDTH -> object : ExpressionEvaluator {
                override fun evaluate(context: JGOExpressionContext): Any? =
                    provideContentWidth(JGOInsetAttribute.FloatValueAttribute { computeWidth(parent, context) }, context)
            }
            JGONodeAttributeKey.BOX_BOUNDS_FIT_CONTENT_HEIGHT -> object : ExpressionEvaluator {
                override fun evaluate(context: JGOExpressionContext): Any? =
                    provideContentHeight(JGOInsetAttribute.FloatValueAttribute { computeWidth(parent, context) }, context)
            }
            else -> null
        }
    }

    /**
     * Final, and used by computeHeight as the fallback for boxes without a percent height.
     */
    final override fun resolveHeight(context: JGOExpressionContext): Float =
        sizeAttributes.height.evaluate(context)

    final override fun resolveWidth(context: JGOExpressionContext): Float =
        sizeAttributes.width.evaluate(context)

    /**
     * Saves only the scroll offsets. restoreInstanceState reads back this same type.
     */
    open fun createInstanceState(): JGOBoxInstanceState =
        JGOScrollableBoxState(scrollX.getValue(), scrollY.getValue())

    /**
     * Walks up through box parents. An ancestor counts if its pressable attribute is
     * expression-driven, even when it is currently false, or if it is pressable now. The walk
     * stops at the first parent that is not a box.
     */
    fun hasPressableAncestor(): Boolean {
        val parentBox = parent as? JGOBox
        return parentBox != null &&
            (parentBox.pressable.evaluator != null || parentBox.isPressable() || parentBox.hasPressableAncestor())
    }

    /**
     * Returns false only when the background has no expression and its literal parses to
     * transparent. An expression-driven background, or any other color, gives true.
     */
    open fun isUnset(): Boolean {
        val background = commonStyle.bgColor
        if (background.evaluator == null) {
            if (Color2.parseOrNull(background.getValue()) == DefaultColors.TRANSPARENT) {
                return false
            }
        }
        return true
    }

    /**
     * Null when confirmation is off. Null or blank texts are replaced, so a message of "  "
     * becomes "Proceed?".
     */
    fun pressConfirmationDialog(): JGODialog.Confirm? {
        if (!pressConfirmation.getValue()) {
            return null
        }
        val message = pressConfirmationMessage.getValue()?.takeUnless { it.isBlank() } ?: "Proceed?"
        val yesLabel = pressConfirmationYesLabel.getValue()?.takeUnless { it.isBlank() } ?: "Yes"
        val noLabel = pressConfirmationNoLabel.getValue()?.takeUnless { it.isBlank() } ?: "No"
        return JGODialog.Confirm(message, yesLabel, noLabel, null)
    }

    /**
     * Returns the nearest of this box and its box ancestors that has a replicant spec, or null if
     * none does before a parent that is not a box.
     */
    fun replicantRoot(): JGOBox? =
        if (params.replicantSpec != null) this else (parent as? JGOBox)?.replicantRoot()

    /**
     * The guards run in a fixed order: pressable, then destroyed, then handler. Each failing guard
     * logs a warning and returns. The log lambdas build their text only if logging uses it.
     */
    fun onPress() {
        val logger = params.scene.services.logger
        if (!isPressable()) {
            logger.warn("JGOBox", null) { "onPress($this) called but isPressable == false" }
            return
        }
        if (destroyed) {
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
        // Without a dialog, the press and after-press actions are enqueued immediately, in that
        // order, as separate items.
        if (confirmation == null) {
            scene.services.actionQueue.enqueueItem(pressHandler)
            afterPress?.let { scene.services.actionQueue.enqueueItem(it) }
        } else {
            // The dialog is awaited inside one queued action, and the press and after-press
            // actions run in that same action. Declining skips both.
            scene.services.actionQueue.enqueueAction(JGOAction {
                if (!dialogs.await(confirmation)) {
                    return@JGOAction
                }
                actionQueue.executeRequest(pressHandler)
                afterPress?.let { actionQueue.executeRequest(it) }
            })
        }
    }

    /**
     * Each child's onAttached calls its own dispatchAttach, so attaching propagates down the
     * current child tree.
     */
    open fun dispatchAttach() {
        for (child in currentChildren()) {
            child.onAttached()
        }
    }

    open fun dispatchDetach() {
        for (child in currentChildren()) {
            child.onDetached()
        }
    }

    /**
     * The attribute is set first so that the saved state carries the new offset.
     */
    fun scrollToY(value: Float) {
        scrollY.setValue(value)
        saveInstanceState()
    }

    fun isVisibleInTree(): Boolean = isVisibleInHierarchy(this)

    /**
     * A box scrolls on an axis if its cached direction covers that axis, and AUTO covers both.
     * Otherwise the answer comes from the parent box. For example, a HORIZONTAL box asked about
     * vertical defers to its parent, and the root answers false.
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

    fun isVisible(context: JGOExpressionContext): Boolean = visible.evaluate(context)

    /** Lifecycle2 (ui): the box's visible attribute. */
    fun isVisible(): Boolean = visible.getValue()

    /** Lifecycle2 (ui): the layer reports the box laid out on screen, and gone from it; the base box keeps no state for it. */
    open fun onShow() {}

    open fun onHide() {}

    /** The box tree came on screen (JGOSceneRoot) or left it; passed down to every box. */
    open fun onAttached() = dispatchAttach()

    open fun onDetached() = dispatchDetach()

    // ui ChildrenProvider and Scrollable, as the layers use them (CalrerenScrollContainer, the
    // scroll index flows): the gesture container asks for a visible swipe box ("at top") or pull
    // box ("at bottom") and fires their actions; the flows report the scroll position in dp.
    fun getChildren(): List<JGOVisualNode> = visualChildren

    fun getScrollDirection(): JGOScrollDirection = scrollDirection

    fun isScrollEnabled(): Boolean = scrollable.getValue()

    fun isAtTop(): Boolean = hasVisibleSwipeBox()

    fun scrollToTop() = triggerSwipeSecondary()

    fun resetScroll() = triggerSwipePrimary()

    fun isAtBottom(): Boolean = hasVisiblePullBox()

    fun scrollToBottom() = triggerPullRefresh()

    /**
     * Like setScrollY, this also saves instance state through scrollToX.
     */
    fun setScrollX(x: Float) = scrollToX(x)

    fun setScrollY(y: Float) = scrollToY(y)

    /**
     * A visibility change always reaches the children, even when silent. Other non-silent keys,
     * except the derived layout keys below, are marked dirty only while a view is bound.
     */
    open fun invalidateAttribute(key: JGONodeAttributeKey, silent: Boolean) {
        if (key == JGONodeAttributeKey.BOX_VISIBLE) {
            invalidateChildVisibility()
        }
        if (!silent) {
            // These keys are not forwarded to the action queue.
            when (key) {
                JGONodeAttributeKey.BOX_CHILDREN,
                JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_LEFT, JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_TOP,
                JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH, JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT,
                JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH, JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT,
                JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_WIDTH, JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_HEIGHT,
                JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X, JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y,
                JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH, JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT,
                JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO -> Unit
                else -> if (view != null) {
                    params.scene.services.actionQueue.markAttributeDirty(this, key)
                }
            }
        }
    }

    /**
     * The base box only recurses, with both collectChildren flags false. Subclasses that react to
     * visibility override this.
     */
    open fun invalidateChildVisibility() {
        for (child in collectChildren(JGOExpressionContext.EMPTY, false, false)) {
            child.invalidateChildVisibility()
        }
    }

    fun scrollToX(value: Float) {
        scrollX.setValue(value)
        saveInstanceState()
    }

    /**
     * Searches only the spec-built children and returns the first name match. The base box ignores
     * the context.
     */
    open fun findChild(context: JGOExpressionContext, name: String): JGOBox? =
        childBoxes.firstOrNull { it.name == name }

    fun evaluateChildren(context: JGOExpressionContext): Sequence<JGOBox> = children.evaluate(context)

    /**
     * Returns the vertical padding plus the largest value, over visible children, of the child's
     * bottom margin, its top offset if positioned, and its height. Percent heights count as 0 and
     * auto heights recurse. For example, with padding 4+4, an unpositioned child of height 20 and
     * bottom margin 2 gives 22. A child with top 10 and height 30 gives 40, so the result is 48.
     */
    open fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val insets = insetAttributes
        val verticalInsets = insets.paddingBottom.evaluate(context) + insets.paddingTop.evaluate(context)
        val tallestChild = evaluateChildren(context)
            .filter { it.isVisible(context) }
            .map { child ->
                val bounds = child.sizeAttributes
                val heightType = bounds.intrinsicHeight.evaluator?.type
                val childHeight = if (heightType is PositionValue.Percent) {
                    0f
                } else if (heightType is PositionValue.AutoValue) {
                    child.provideContentHeight(
                        if (size is JGOInsetAttribute.FloatValueAttribute) {
                            // The available width is recomputed for the child, with this box
                            // recorded at the given width in the context.
                            JGOInsetAttribute.FloatValueAttribute { computeWidth(child, context.withNodeWidth(this, size.value())) }
                        } else {
                            size
                        },
                        context
                    )
                } else {
                    bounds.intrinsicHeight.evaluate(context)
                }
                val yType = bounds.intrinsicTop.evaluator?.type
                val positioned = yType == PositionValue.TopValue || yType == PositionValue.MiddleValue ||
                    yType == PositionValue.BottomValue || yType is PositionValue.Percent
                val offset = (if (positioned) bounds.intrinsicTop.evaluate(context) else 0f) + childHeight
                child.spacingAttributes.marginBottom.evaluate(context) + offset
            }
            .maxOrNull()
        // With no visible children, the type's default stands in for the tallest child. Unlike the
        // width, this sum is not clamped.
        return verticalInsets + (tallestChild ?: JGONodeAttributeValueType.FINITE_FLOAT_TYPE.defaultValue())
    }

    /**
     * Percent-width children count as 0. Positioned children use their outer width and others their
     * extentX. The total is clamped so it is never below 0.
     */
    open fun provideContentWidth(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val insets = insetAttributes
        val horizontalInsets = insets.paddingRight.evaluate(context) + insets.paddingLeft.evaluate(context)
        val widestChild = evaluateChildren(context)
            .filter { it.isVisible(context) }
            .map { child ->
                val bounds = child.sizeAttributes
                if (bounds.intrinsicWidth.evaluator?.type is PositionValue.Percent) {
                    0f
                } else {
                    val xType = bounds.intrinsicLeft.evaluator?.type
                    val positioned = xType == PositionValue.LeftValue || xType == PositionValue.CenterValue ||
                        xType == PositionValue.RightValue || xType is PositionValue.Percent
                    if (positioned) bounds.outerWidth.evaluate(context) else bounds.extentX.evaluate(context)
                }
            }
            .maxOrNull()
        // For example, padding 5+5, one positioned child with outer width 100 and one with extentX
        // 80 give 10 + 100 = 110.
        return max(0.0f, horizontalInsets + (widestChild ?: JGONodeAttributeValueType.FINITE_FLOAT_TYPE.defaultValue()))
    }

    /**
     * Uses the first resolved background found on this box or its box ancestors. A luminance above
     * 0.5 gives black, and exactly 0.5 gives white. With no background anywhere, the result is
     * black.
     */
    open fun contrastColor(context: JGOExpressionContext): Color2 {
        val background = commonStyle.resolveBgColor(context)
        if (background != null) {
            return if (background.luminance > 0.5) DefaultColors.BLACK else DefaultColors.WHITE
        }
        return (parent as? JGOBox)?.contrastColor(context) ?: DefaultColors.BLACK
    }

    /**
     * Any other state type, or null, leaves the scroll offsets untouched. Setting values here does
     * not save state again.
     */
    open fun restoreInstanceState(state: JGOBoxInstanceState?) {
        val scrollState = state as? JGOScrollableBoxState
        if (scrollState != null) {
            scrollX.setValue(scrollState.scrollX)
            scrollY.setValue(scrollState.scrollY)
        }
    }

    fun hasVisibleSwipeBox(): Boolean {
        val box = swipeBox
        return box != null && box.isVisibleInTree()
    }

    /**
     * Checks the current children, whereas pullBox was fixed from the spec children at
     * construction.
     */
    fun hasPullChild(): Boolean = currentChildren().firstOrNull { it.boxType == JGOBoxType.PULL } != null

    fun prepareLayout() {}

    /**
     * Hook for subclasses to give each child an extra attribute scope. It runs during this box's
     * constructor.
     */
    open fun createChildProvider(childBox: JGOBox, childSpec: JGOAbstractBoxModel): JGOAttributeScope? = null

    /**
     * The value of the children attribute, normally resolved through ChildSequenceProvider.
     */
    fun currentChildren(): Sequence<JGOBox> = children.getValue()

    open fun unbindView() {
        view = null
    }

    /**
     * isInsideScrollContainer asks only the direct parent, so this decides it for a box's
     * immediate children.
     */
    open fun isScrollContainer(): Boolean = false

    fun asVisual(): JGOVisualNode? = this as? JGOVisualNode

    fun asVisualBox(): JGOVisualNode? = asVisual()

    /** The box as the view model its layer renders (RootSceneViewModel.rootBox). */
    fun asRootViewModel(): JGOVisualNode? = asVisual()

    fun isPressable(): Boolean = pressable.getValue()

    fun isInsideScrollContainer(): Boolean {
        val parentBox = parent as? JGOBox
        return parentBox != null && parentBox.isScrollContainer()
    }

    open fun onLayoutChanged() {}

    /**
     * For example, an unnamed non-replicant box prints its type's JSON value followed by
     * (name=BOX3, id=null) when its spec has no id.
     */
    final override fun toString() = "${boxType.jsonValue}(name=$name, id=$boxId)"

    fun hasVisiblePullBox(): Boolean {
        val box = pullBox
        return box != null && box.isVisibleInTree()
    }

    /**
     * Passed unchanged to every box. prevSibling is the child built just before in the parent's
     * init loop, and replicantSpec is set only for replicated copies.
     */
    data class Parameters<T : JGOAbstractBoxModel>(
        val scene: JGOScene,
        @JvmField val spec: T,
        val parent: JGOSizeResolver,
        val prevSibling: JGOBox?,
        val replicantSpec: JGOReplicantSpec?
    )

    companion object {
        val defaultConfirmMessage =
            JGONodeAttributeValueType.StringType.wrap("Proceed?")
        val defaultNoLabel = JGONodeAttributeValueType.StringType.wrap("No")
        val defaultYesLabel = JGONodeAttributeValueType.StringType.wrap("Yes")

        /**
         * Shared by all boxes, so generated names stay distinct across scenes.
         */
        val idGenerator = AtomicInteger()

        /**
         * The same as the member bindDefaultAttribute, for callers that hold a box instead of
         * being one.
         */
        fun <ValueT> bindDefaultAttribute(
            box: JGOBox,
            model: JGOValueModel?,
            key: JGONodeAttributeKey,
            type: JGONodeAttributeValueType<ValueT>,
            defaultValue: ValueT = type.defaultValue()
        ): JGONodeAttribute<ValueT, JGOBox> = createBoundAttribute(box, model, key, type, defaultValue)

        /**
         * A model string with a leading caret is an expression, evaluated on each read. Any other
         * model value is parsed once as a literal of the type. Without a model the default stands.
         */
        fun <ValueT> createBoundAttribute(
            box: JGOBox,
            model: JGOValueModel?,
            key: JGONodeAttributeKey,
            type: JGONodeAttributeValueType<ValueT>,
            defaultValue: ValueT
        ): JGONodeAttribute<ValueT, JGOBox> {
            val raw = model?.value
            val dependencies = box.params.scene.context
            // The expression string is kept whole, caret included, and handed to the scene's
            // expression parser with the custom position type.
            if (raw is String && raw.startsWith('^')) {
                val evaluator = ParsedAttributeValue<ValueT, JGOBox>(raw, PositionValue.CustomValue, dependencies.expressionParser)
                return JGONodeAttribute(box, key, type, evaluator, defaultValue)
            }
            // A present model always goes through parseWithDefault with the empty context, even
            // when its value is null. The caller's default is used only when no model exists.
            val value = if (model == null) {
                defaultValue
            } else {
                type.parseWithDefault(raw, dependencies.typeConverter, JGOExpressionContext.EMPTY)
            }
            return JGONodeAttribute(box, key, type, null, value)
        }

        /**
         * An attribute whose value the given resolver computes from the box on each read.
         */
        fun <ValueT> createDefaultAttribute(
            box: JGOBox,
            key: JGONodeAttributeKey,
            type: JGONodeAttributeValueType<ValueT>,
            resolver: ParamResolver<ValueT, JGOBox>
        ): JGONodeAttribute<ValueT, JGOBox> = JGONodeAttribute(box, key, type, resolver, type.defaultValue())

        /**
         * accessibilityRole reports a pressable box as a LINK when its press or after-press action
         * has one of these types.
         */
        val navigationActionTypes: Set<JGOActionType> = setOf(
            JGOActionType.REPLACE_ROOT_SCENE,
            JGOActionType.REPLACE_PARENT_SCENE,
            JGOActionType.NAVIGATE_BACK,
            JGOActionType.OPEN_APP,
            JGOActionType.HTTP
        )

        /**
         * Reaching null above the root means every ancestor passed. A box must be visible in the
         * empty context and, inside a pager, must be its current page. So a second page is hidden
         * while the pager shows the first.
         */
        fun isVisibleInHierarchy(box: JGOBox?): Boolean {
            if (box == null) return true
            if (box.isVisible(JGOExpressionContext.EMPTY)) {
                val pagerBox = box.pager
                if (pagerBox == null || pagerBox.currentPageBox.getValue() == box) {
                    if (isVisibleInHierarchy(box.parent as? JGOBox)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Returns the width inside the box's padding. A width recorded in the context wins: 200
         * with padding 10+10 gives 180. An auto width takes the parent's result minus its own
         * margins and padding, so 300 - 5 - 5 - 10 - 10 = 270. A percent width of 50% of 300 first
         * gives 150, then subtracts the same amounts.
         */
        fun computeWidth(box: JGOSizeResolver, mctx: JGOExpressionContext): Float {
            if (box is JGOBox) {
                // we've already been sized
                val computed = mctx.widths[box]
                if (computed != null) {
                    return computed -
                        box.insetAttributes.paddingLeft.evaluate(mctx) -
                        box.insetAttributes.paddingRight.evaluate(mctx)
                }

                // auto, compute recursively like a flexbox
                val size = box.sizeAttributes.intrinsicWidth.evaluator?.type
                if (size is PositionValue.AutoValue) {
                    return computeWidth(box.parent, mctx) -
                        box.spacingAttributes.marginLeft.evaluate(mctx) -
                        box.spacingAttributes.marginRight.evaluate(mctx) -
                        box.insetAttributes.paddingLeft.evaluate(mctx) -
                        box.insetAttributes.paddingRight.evaluate(mctx)
                }

                // percent, also kinda flexbox-y
                if (size is PositionValue.Percent) {
                    val parentWidth = computeWidth(box.parent, mctx)
                    return (size.value / 100.0f) * parentWidth -
                        box.spacingAttributes.marginLeft.evaluate(mctx) -
                        box.spacingAttributes.marginRight.evaluate(mctx) -
                        box.insetAttributes.paddingLeft.evaluate(mctx) -
                        box.insetAttributes.paddingRight.evaluate(mctx)
                }
            }
            // Reached for parents that are not boxes and for boxes with a fixed width. The
            // recursion ends here or at a recorded width.
            return box.resolveWidth(mctx)
        }

        /**
         * Only percent heights are derived from the parent, and only the margins are subtracted,
         * not the padding. For example, 25% of 400 with margins 4+4 gives 92. All other cases use
         * resolveHeight.
         */
        fun computeHeight(box: JGOSizeResolver, mctx: JGOExpressionContext): Float {
            if (box is JGOBox) {
                // percent, also kinda flexbox-y
                val size = box.sizeAttributes.intrinsicHeight.evaluator?.type
                if (size is PositionValue.Percent) {
                    val parentHeight = computeHeight(box.parent, mctx)
                    return (size.value / 100.0f) * parentHeight -
                        box.spacingAttributes.marginTop.evaluate(mctx) -
                        box.spacingAttributes.marginBottom.evaluate(mctx)
                }
            }
            return box.resolveHeight(mctx)
        }

        /**
         * Backs the children attribute, so every read goes through collectChildren with
         * fromAttribute set. Its type is reported as a builtin value.
         */
        object ChildSequenceProvider : ParamResolver<Sequence<JGOBox>, JGOBox> {
            override fun resolve(
                box: JGOBox,
                attr: JGONodeAttribute<*, *>,
                context: JGOExpressionContext
            ): Sequence<JGOBox> = box.collectChildren(context, false, true)

            override val type: PositionValue
                get() = PositionValue.BuiltinValue
        }
    }
}
