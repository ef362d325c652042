/*
 * Holds a pager box whose children are pages, with at most one current page tracked by two
 * attributes: the current page box and its index. Attribute updates, remote scroll positions and
 * restored state all end in selectPage, which writes the box before the index and then refreshes
 * visibility on the old and new page. Numbers are wrapped around the child count before selection,
 * while names and boxes are looked up among the children. Content size is the largest child size
 * plus padding.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOPagerBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.PagerContainer
import com.calreren.sdk.ui.PagerView
import com.calreren.sdk.ui.View2
import com.calreren.sdk.util.toIntOrNull
import kotlin.math.max
import kotlin.text.toIntOrNull

class JGOPagerBox(parameters: JGOBox.Parameters<JGOPagerBoxModel>) : JGOBox(parameters),
    PagerContainer {
    /**
     * Each transition is stored by its jsonValue string, and the default passed to the attribute
     * below is FADE.
     */
    enum class Transition(val jsonValue: String) {
        FADE("fade"),
        SLIDE_HORIZONTAL("slide_horizontal"),
        SLIDE_VERTICAL("slide_vertical")
    }

    companion object;

    val currentPageBox: JGONodeAttribute<JGOBox?, JGOBox> =
        createAttribute(
            key = JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE,
            type = JGONodeAttributeValueType.BoxType,
            defaultValue = null
        )

    val currentPageIndex: JGONodeAttribute<Int, JGOBox> =
        createAttribute(
            key = JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE_INDEX,
            type = JGONodeAttributeValueType.UIntType,
            defaultValue = JGONodeAttributeValueType.UIntType.defaultValue()
        )

    val transition: JGONodeAttribute<Transition, JGOBox> =
        JGONodeAttributeValueType.EnumType(Transition.values(), Transition::jsonValue, Transition.FADE).let { type ->
            bindDefaultAttribute(
                model = parameters.spec.transition,
                key = JGONodeAttributeKey.PAGERBOX_TRANSITION,
                type = type,
                defaultValue = type.defaultValue()
            )
        }

    val loop: JGONodeAttribute<Boolean, JGOBox> = bindDefaultAttribute(
        model = parameters.spec.loop,
        key = JGONodeAttributeKey.BOX_LOOP,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = JGONodeAttributeValueType.BooleanType.defaultValue()
    )

    /**
     * Wraps any index, negative too, into 0 until count. With 3 pages, -7 gives -7 % 3 + 3 = 2 and
     * 5 gives 2, while -3 first gives 3 and the final modulo brings it to 0. Returns with no
     * change when there are no children.
     */
    fun selectWrappedPage(index: Int) {
        val count = currentChildren().count()
        if (count == 0) return
        val actual = if (count > 0) {
            val i = if (index < 0) index % count + count else index
            i % count
        } else {
            0
        }
        selectPage(actual, fromJsSync = false)
    }

    fun selectPage(index: Int, fromJsSync: Boolean) {
        // An index past the last child yields null and returns with nothing updated.
        val newPage = currentChildren().drop(index).firstOrNull() ?: return
        val oldPage = currentPageBox.value
        // fromJsSync is passed through as forRemote on both writes, so a sync from script marks
        // both of them as remote.
        JGONodeAttribute.updateValue(currentPageBox, newPage, forRemote = fromJsSync)
        JGONodeAttribute.updateValue(currentPageIndex, index, forRemote = fromJsSync)
        // The old page is refreshed first, then the new one; the old page is null before any
        // selection.
        oldPage?.invalidateChildVisibility()
        newPage.invalidateChildVisibility()
    }

    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            // A box is selected only if it is one of the current children. A string that parses as
            // an integer is wrapped like a number, otherwise it selects the first child with that
            // name, so "2" picks index 2 while "intro" is matched by name. Other numbers are
            // truncated with toInt before wrapping.
            JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE -> when (value) {
                is JGOBox -> {
                    val index = currentChildren().indexOf(value)
                    if (index >= 0) {
                        selectPage(index, fromJsSync = false)
                    }
                }

                is String -> {
                    when (val page = value.toIntOrNull()) {
                        null -> currentChildren().indexOfFirst { it.name == value }
                            .takeIf { it >= 0 }
                            ?.let { selectPage(it, fromJsSync = false) }

                        else -> selectWrappedPage(page)
                    }
                }

                is Number -> selectWrappedPage(value.toInt())
            }

            // Goes through wrapping, so setting index 4 on three pages selects page 1; values that
            // do not convert are ignored.
            JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE_INDEX -> {
                value.toIntOrNull()?.let(::selectWrappedPage)
            }

            else -> super.onAttributeChanged(attrKey, value)
        }
    }

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE -> currentPageBox
            JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE_INDEX -> currentPageIndex
            JGONodeAttributeKey.PAGERBOX_TRANSITION -> transition
            JGONodeAttributeKey.BOX_LOOP -> loop
            else -> super.findAttribute(attrKey)
        }
    }

    /**
     * Saves the current index, or -1 when it can't be read as an Int.
     */
    override fun createInstanceState(): JGOBoxInstanceState = JGOPagerBoxState(
        currentPageIndex.value.toIntOrNull() ?: -1
    )

    override fun bindView(view: PagerView) = super<PagerContainer>.bindView(view)

    /**
     * Scroll positions from the bound view are applied as remote updates and saved at once,
     * without wrapping, so an out-of-range index changes nothing but still triggers a save.
     */
    override fun setScrollPosition(index: Int) {
        selectPage(index, true)
        saveInstanceState()
    }

    /**
     * Height is top plus bottom padding plus the tallest child, never below zero. Padding of 8 and
     * 8 with children of 100 and 140 gives 156; with no children only the padding counts.
     */
    override fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val insets = insetAttributes
        val insetHeight = insets.paddingTop.evaluate(context).toFloat() + 
            insets.paddingBottom.evaluate(context).toFloat()
        return max(
            0f,
            insetHeight + (evaluateChildren(context).maxOfOrNull { it.provideContentHeight(size, context) } ?: 0f)
        )
    }

    /**
     * Width follows the same rule, using left and right padding and the widest child.
     */
    override fun provideContentWidth(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val insets = insetAttributes
        val insetWidth = insets.paddingLeft.evaluate(context).toFloat() + 
            insets.paddingRight.evaluate(context).toFloat()
        return max(
            0f,
            insetWidth + (evaluateChildren(context).maxOfOrNull { it.provideContentWidth(size, context) } ?: 0f)
        )
    }

    /**
     * Other state types are ignored, and the saved index is selected without wrapping or a remote
     * flag.
     */
    override fun restoreInstanceState(state: JGOBoxInstanceState?) {
        if (state is JGOPagerBoxState) {
            selectPage(state.page, false)
        }
    }
}
