package com.calreren.sdk.parsers

import com.calreren.sdk.box.AttributeHolder
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

data class JGOExpressionContext(
    val stack: List<Pair<AttributeHolder, JGONodeAttributeKey>>,
    val widths: Map<AttributeHolder, Float>,
) {
    companion object {
        val EMPTY = JGOExpressionContext(listOf(), mapOf())
    }

    fun toString(pretty: Boolean): String {
        val eol = if (pretty) "\n" else ""
        return "[$eol${stack.joinToString(",$eol") {
            "${it.first}.${it.second.jsonName}"
        }}$eol]"
    }

    fun withNodeWidth(node: JGOBox, width: Float): JGOExpressionContext {
        val widthMap = if (widths.isNullOrEmpty()) {
            mapOf<AttributeHolder, Float>(node to width)
        } else {
            // Works on a copy, so this context's map stays unchanged; an existing width for the
            // same node is replaced.
            widths.toMutableMap().apply { put(node, width) }
        }
        return this.copy(widths = widthMap)
    }

    /**
     * The last stack entry (the attribute pushed last, whose expression is evaluating) counts as the
     * top; an empty stack gives NONE rather than null.
     */
    fun getTopAttributeKey() = stack.lastOrNull()?.second ?: JGONodeAttributeKey.NONE

    fun getTopNode() = stack.lastOrNull()?.first

    override fun toString(): String = toString(false)
}
