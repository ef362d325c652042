package com.calreren.jobs

import app.support.AppUtils.Companion.createLayoutNode
import com.calreren.start.Host
import com.calreren.start.HostRunner
import com.calreren.yoga.enums.YogaAlign
import com.calreren.yoga.enums.YogaDirection
import com.calreren.yoga.enums.YogaEdge
import com.calreren.yoga.enums.YogaFlexDirection
import com.calreren.yoga.enums.YogaGutter
import com.calreren.yoga.enums.YogaJustify
import com.calreren.yoga.enums.YogaMeasureMode
import com.calreren.yoga.enums.YogaWrap
import com.calreren.yoga.internal.MeasureFunction
import com.calreren.yoga.internal.YogaConfig
import com.calreren.yoga.internal.YogaNodeWrapper
import com.calreren.yoga.internal.YogaSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/**
 * Job 3: a flex container laid out by the com.calreren.yoga engine, driven as
 * JGOFlexBox.calculateFlexLayout drives it (root, measure node, one measured node per child); and the
 * layout scene (stubs/scenes/default/scenes/layout.json) on a 360 x 640 screen.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class LayoutTest {
    companion object {
        @BeforeClass @JvmStatic fun host() = Host.start()
        const val MAX = 1.7014117E38f
    }

    private val config = YogaConfig().apply { setPointScaleFactor(0f) }

    /** The flex box's own node in a root, as JGOFlexBox builds it. */
    private fun container(width: Float, setup: YogaNodeWrapper.() -> Unit): Pair<YogaNodeWrapper, YogaNodeWrapper> {
        val root = createLayoutNode(config).apply {
            setFlexDirection(YogaFlexDirection.ROW)
            setJustifyContent(YogaJustify.FLEX_START)
            setAlignContent(YogaAlign.FLEX_START)
            setWidth(MAX)
            setHeight(MAX)
        }
        val box = createLayoutNode(config).apply {
            setFlexGrow(0f)
            setAlignSelf(YogaAlign.FLEX_START)
            setWidth(width)
            setHeightAuto()
            setAlignItems(YogaAlign.FLEX_START)
            setup()
        }
        root.insertChild(box, 0)
        return root to box
    }

    /** A child: its main-axis size as flex basis, its cross-axis size as minimum, its margin as padding, and a measure function. */
    private fun child(box: YogaNodeWrapper, width: Float, height: Float, grow: Float = 0f, margin: Float = 0f, vertical: Boolean = false) =
        createLayoutNode(config).apply {
            if (vertical) setMinWidth(width) else setFlexBasis(width)
            if (vertical) setFlexBasis(height) else setMinHeight(height)
            setFlexGrow(grow)
            setFlexShrink(1f)
            setAlignSelf(YogaAlign.AUTO)
            for (edge in listOf(YogaEdge.LEFT, YogaEdge.TOP, YogaEdge.RIGHT, YogaEdge.BOTTOM)) setPadding(edge, margin)
            setMeasureFunction(MeasureFunction { _, w, wMode, _, _ ->
                YogaSize(if (wMode == YogaMeasureMode.EXACTLY) w else width, height)
            })
            box.insertChild(this, box.childCount)
        }

    private fun YogaNodeWrapper.layout(width: Float) {
        setDirection(YogaDirection.LTR)
        calculateLayout(width, MAX)
    }

    @Test fun `a flex row places children side by side, with the gap, and grows the flexible one`() {
        val (root, row) = container(300f) { setFlexDirection(YogaFlexDirection.ROW); setGap(YogaGutter.COLUMN, 10f) }
        val fixed = child(row, 100f, 40f)
        val flexible = child(row, 50f, 20f, grow = 1f, margin = 5f)
        root.layout(300f)
        assertEquals(listOf(0f, 0f, 100f, 40f), listOf(fixed.layoutX, fixed.layoutY, fixed.layoutWidth, fixed.layoutHeight))
        assertEquals(listOf(110f, 190f), listOf(flexible.layoutX, flexible.layoutWidth))
        assertEquals(300f, row.layoutWidth)
        assertEquals(40f, row.layoutHeight)
    }

    @Test fun `justify-content space-between puts the free space between the children`() {
        val (root, row) = container(300f) { setFlexDirection(YogaFlexDirection.ROW); setJustifyContent(YogaJustify.SPACE_BETWEEN) }
        val first = child(row, 50f, 10f)
        val second = child(row, 50f, 10f)
        root.layout(300f)
        assertEquals(0f, first.layoutX)
        assertEquals(250f, second.layoutX)
    }

    @Test fun `a wrapping row moves what doesn't fit to a second line`() {
        val (root, row) = container(200f) { setFlexDirection(YogaFlexDirection.ROW); setFlexWrap(YogaWrap.WRAP) }
        child(row, 120f, 30f)
        val second = child(row, 120f, 30f)
        root.layout(200f)
        assertEquals(listOf(0f, 30f), listOf(second.layoutX, second.layoutY))
        assertEquals(60f, row.layoutHeight)
    }

    @Test fun `a column stacks children top to bottom`() {
        val (root, column) = container(100f) { setFlexDirection(YogaFlexDirection.COLUMN) }
        child(column, 100f, 25f, vertical = true)
        val second = child(column, 100f, 35f, vertical = true)
        root.layout(100f)
        assertEquals(listOf(0f, 25f), listOf(second.layoutX, second.layoutY))
        assertEquals(60f, column.layoutHeight)
    }

    @Test fun `keyword and percent positions, auto sizes and replicant positions land where the scene puts them`() {
        val activity = Host.launch("cher://open?sceneId=layout")
        repeat(50) { if (Host.texts(activity).none { it.contains("Cell four") }) Host.waitFor(100) }
        // Where each box's text stands: its left edge and, as texts are centred vertically in their box, its middle.
        fun at(text: String) = Host.find(activity, text).boundsInWindow.let { listOf(it.left.toInt(), it.center.y.toInt()) }
        // left "center"; left "right" and top "bottom" (60 x 30 boxes).
        assertEquals(listOf(150, 31), at("Centre"))
        assertEquals(listOf(300, 625), at("Corner"))
        // The same positions as expressions read them.
        assertTrue(Host.texts(activity).toString(), "Centre at 150.0, corner at 300.0,610.0" in Host.texts(activity))
        // Top "10%" of the screen's height; width and height "auto": the whole text, on one line.
        val auto = Host.find(activity, "Auto sized label").boundsInWindow
        assertEquals(listOf(16f, 64f), listOf(auto.left, auto.top))
        assertTrue("$auto", auto.width > 80f && auto.height < 30f)
        // Height "auto" with wide side paddings: the text wraps inside them and the box keeps its height.
        val padded = Host.find(activity, "Padded label").boundsInWindow
        assertTrue("$padded", padded.height > 10f)
        // Each replicant (160 x 40) where its template's expressions on replicantIndex put it.
        assertEquals(
            listOf(listOf(10, 140), listOf(180, 140), listOf(10, 190), listOf(180, 190)),
            listOf("Cell one", "Cell two", "Cell three", "Cell four").map { at(it) },
        )
    }
}
