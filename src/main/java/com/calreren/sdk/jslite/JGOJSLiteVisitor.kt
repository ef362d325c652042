/*
 * Evaluates a parsed expression of a small JavaScript-like language by walking ANTLR parse-tree
 * nodes and returning plain Kotlin values. Identifiers resolve first through the constructor's
 * locals map and then through the delegate's global lookup. Member access, calls, truthiness,
 * comparison and error reporting are handed to the delegate and its helpers. Every child is
 * evaluated through the overridden visit, which replaces Variable and VariableBox2 results with
 * their current value; the object of a dot access is the exception, since it goes through
 * super.visit. Arithmetic dispatches on the runtime types of its operands, trying collections
 * first, then Money and Distance, then strings, and finally Double, Float and Long.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.box.VariableBox2
import com.calreren.sdk.jslite.JGOJSLiteParser as JSLiteParser
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.util.Distance
import com.calreren.sdk.util.Money
import com.calreren.sdk.util.NumericValue
import com.calreren.sdk.util.ValueConversions
import org.antlr.v4.runtime.tree.ParseTree

/**
 * The visitor keeps no mutable state of its own. The delegate supplies the evaluation context, the
 * object lookups, the operator helpers and the error sinks, and locals is only read, never
 * written.
 */
class JGOJSLiteVisitor(
    internal val delegate: JGOJsLiteVisitorDelegate,
    private val locals: Map<String, Any?>,
) : JsLiteVisitor<Any?>() {
    override fun visitIdentifierExpression(
        ctx: JSLiteParser.IdentifierExpressionContext
    ): Any? {
        // The identifier token's text is the name used for both the local and the global lookup.
        val name = ctx.getToken(JSLiteParser.Identifier, 0).toString()
        // Locals shadow globals, including a local mapped to null. The lookup error is replaced
        // with one that names the identifier.
        if (this.locals.containsKey(name)) return this.locals[name]
        return try {
            this.delegate.treeObjectLookup.resolveGlobal(this.delegate.context, name)
        } catch (e: JGOJsLookupError) {
            // The new error is built without the caught one as its cause, so the lookup's own
            // message is not carried along.
            throw JGOJsLookupError("Global identifier '$name' is not defined")
        }
    }

    /**
     * Child 0 is the condition, child 1 the then-branch and child 2 the else-branch. Only the
     * chosen branch is ever visited, so lookup errors or calls in the other branch never happen.
     */
    override fun visitTernaryExpression(ctx: JSLiteParser.TernaryExpressionContext): Any? =
        if (this.delegate.jsOperators.toBoolean(
                this.visit(
                    ctx.getRuleContext(
                        JSLiteParser.SingleExpressionContext::class.java,
                        0
                    )
                )
            )
        ) {
            this.visit(
                ctx.getRuleContext(
                    JSLiteParser.SingleExpressionContext::class.java,
                    1
                )
            )
        } else {
            this.visit(
                ctx.getRuleContext(
                    JSLiteParser.SingleExpressionContext::class.java,
                    2
                )
            )
        }

    /**
     * The right operand is evaluated only when the left is falsy. The result is not a Boolean: it
     * is the left value when that is truthy, otherwise the right value.
     */
    override fun visitLogicalOrExpression(ctx: JSLiteParser.LogicalOrExpressionContext): Any? {
        val left = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        if (this.delegate.jsOperators.toBoolean(left)) return left
        val right = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 1))
        return when {
            this.delegate.jsOperators.toBoolean(left) -> left
            else -> right
        }
    }

    /**
     * The right operand is evaluated only when the left is truthy. The result is the right value
     * when the left is truthy, otherwise the left value itself.
     */
    override fun visitLogicalAndExpression(
        ctx: JSLiteParser.LogicalAndExpressionContext
    ): Any? {
        val left = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        if (!this.delegate.jsOperators.toBoolean(left)) return left
        val right = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 1))
        return when {
            this.delegate.jsOperators.toBoolean(left) -> right
            else -> left
        }
    }

    override fun visitMemberDotExpression(ctx: JSLiteParser.MemberDotExpressionContext): Any? {
        // super.visit skips the unwrapping done in visit, so resolveProperty receives a Variable or
        // VariableBox2 itself rather than its value.
        val obj = super.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        // The property name is the raw identifier token of the name node. It is not evaluated as
        // an expression, so a.b always looks up "b" and never the value of a variable named b.
        val name = ctx.getRuleContext(JSLiteParser.IdentifierNameContext::class.java, 0).getToken(
            JSLiteParser.Identifier, 0).toString()
        return try {
            this.delegate.treeObjectLookup.resolveProperty(
                obj, name, this.delegate.context)
        } catch (e: JGOJsLookupError) {
            // $obj prints the unvisited object, which may be a Variable or VariableBox2 rather
            // than its value.
            throw JGOJsLookupError("Property '$name' not found on $obj")
        }
    }

    /**
     * Builds a map from property keys to evaluated values, with properties evaluated in source
     * order. Keys can be Strings, from quoted or identifier names, or Numbers, from numeric names.
     * So {1: x} is keyed by the Long 1, not by the string "1". On duplicate keys toMap keeps the
     * later value, so {a: 1, a: 2} gives a -> 2.
     */
    override fun visitObjectLiteralExpression(
        ctx: JSLiteParser.ObjectLiteralExpressionContext
    ): Map<Any?, Any?> {
        val m = ctx.getRuleContext(
            JSLiteParser.ObjectLiteralContext::class.java, 0)
            ?.getRuleContexts(JSLiteParser.PropertyAssignmentContext::class.java)
            ?.mapTo(mutableListOf()) { assignmentCtx ->
                val childCtx = assignmentCtx as JSLiteParser.PropertyExpressionAssignmentContext
                val pnc = childCtx.getRuleContext(JSLiteParser.PropertyNameContext::class.java, 0)
                // The key is taken from a string literal first, then from an identifier, then from
                // a numeric literal. If the name node has none of these, the entry is stored under
                // a null key.
                val n = pnc.getToken(JSLiteParser.StringLiteral, 0)?.let {
                    JGOJsLiteVisitorDelegate.unescapeString(it.text)
                } ?: pnc.getRuleContext(JSLiteParser.IdentifierNameContext::class.java, 0)?.let {
                    it.getToken(JSLiteParser.Identifier, 0).toString()
                } ?: pnc.getRuleContext(JSLiteParser.NumericLiteralContext::class.java, 0)?.let {
                    this.visitNumericLiteral(it)
                }
                val v = this.visit(
                    childCtx.getRuleContext(
                        JSLiteParser.SingleExpressionContext::class.java, 0))
                n to v
            }
        // When the literal has no property list, the result is an empty map rather than null.
        return m?.toMap() ?: mapOf()
    }

    /**
     * Elements are evaluated left to right, and each one is tagged with whether it carries a
     * spread (...) prefix. expandArguments then flattens the spread elements into the resulting
     * value. When the element list is absent, null is passed on, whereas the call path below
     * passes an empty list.
     */
    override fun visitArrayLiteralExpression(
        ctx: JSLiteParser.ArrayLiteralExpressionContext
    ): Any? {
        val arguments = ctx
            .getRuleContext(JSLiteParser.ElementListContext::class.java, 0)
            ?.getRuleContexts(JSLiteParser.ElementContext::class.java)
            ?.map { childCtx ->
                JGOJsLiteVisitorDelegate.Argument(
                    value = this.visit(
                        childCtx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0)
                    ),
                    isSpread = childCtx.getToken(JSLiteParser.Ellipsis, 0) != null
                )
            }
        return JGOJsLiteVisitorDelegate.expandArguments(arguments)
    }

    override fun visitBitNotExpression(ctx: JSLiteParser.BitNotExpressionContext): Any? {
        // Bitwise operators throw here instead of being reported through the delegate, so
        // evaluation stops rather than yielding null.
        throw UnsupportedOperationException("visitBitNotExpression")
    }

    override fun visitUnaryPlusExpression(ctx: JSLiteParser.UnaryPlusExpressionContext): Any? {
        val value = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        return value as? Number ?: value as? NumericValue<*>
            ?: (value.convertToDouble() ?: Double.NaN)
    }

    /**
     * Each primitive number keeps its own type, so -(3L) is the Long -3 and -(2.5) is the Double
     * -2.5. A Boolean becomes an Int first: true gives -1 and false gives 0. A NumericValue
     * negates itself through negate.
     */
    override fun visitUnaryMinusExpression(ctx: JSLiteParser.UnaryMinusExpressionContext): Any? =
        when (
            val value = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        ) {
            is Double -> -value
            is Long -> -value
            is Float -> -value
            is Int -> -value
            is Boolean -> -(if (value) 1 else 0)
            is NumericValue<*> -> value.negate()
            else -> value.convertToDouble() ?: Double.NaN
        }

    /**
     * The result is always a Boolean, whatever type the operand has; truthiness comes from
     * jsOperators.toBoolean.
     */
    override fun visitNotExpression(ctx: JSLiteParser.NotExpressionContext): Boolean =
        !this.delegate.jsOperators.toBoolean(
            this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        )

    /**
     * This conversion is shared by unary plus and unary minus for operands that are neither
     * numbers nor NumericValue.
     */
    private fun Any?.convertToDouble(): Double? = ValueConversions.toDoubleOrNull(this)

    override fun visitBitXOrExpression(ctx: JSLiteParser.BitXOrExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitXOrExpression")
    }

    override fun visitBitShiftExpression(ctx: JSLiteParser.BitShiftExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitShiftExpression")
    }

    override fun visitBitAndExpression(ctx: JSLiteParser.BitAndExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitAndExpression")
    }

    override fun visitBitOrExpression(ctx: JSLiteParser.BitOrExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitAndExpression")
    }

    /**
     * The inner expression goes through visit, so a parenthesized variable is unwrapped to its
     * value just like a bare one.
     */
    override fun visitParenthesizedExpression(
        ctx: JSLiteParser.ParenthesizedExpressionContext
    ): Any? = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))

    /**
     * Both operands are evaluated, left then right, before the operator is even checked. Side
     * effects from both sides therefore happen even when the operator later proves unsupported.
     */
    override fun visitAdditiveExpression(ctx: JSLiteParser.AdditiveExpressionContext): Any? {
        val left = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        val right = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 1))
        // Child 1 is the operator token between the two operands; its text selects between add and
        // subtract.
        val value = ctx.getChild(1).text

        val additiveExpression = when (value) {
            "+" -> JGOJsLiteVisitorDelegate.AdditiveExpression.ADD
            "-" -> JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT
            else -> {
                // An unknown operator is reported and the expression yields null, rather than
                // throwing.
                this.delegate.reportError(
                    UnsupportedOperationException("Unknown additive op: '$value'"))
                return null
            }
        }

        // A null other passes unchecked, so only two Money values with different currencies throw.
        fun Money.checkCurrency(other: Money?) {
            if (other != null && this.currency != other.currency) {
                throw IllegalArgumentException("Currencies must match when adding/subtracting")
            }
        }

        // Only add with another map merges the two. Kotlin's Map plus lets the right side's
        // entries win on duplicate keys, so {a:1} + {a:2} gives a -> 2. Subtracting, or adding a
        // non-map, is reported and yields null.
        @Suppress("UNCHECKED_CAST")
        fun Map<*, *>.sumOrSubtract(other: Any?): Map<Any?, Any?>? = when {
            other is Map<*, *> && additiveExpression == JGOJsLiteVisitorDelegate.AdditiveExpression.ADD ->
                (this as Map<Any?, Any?>) + (other as Map<Any?, Any?>)
            else -> {
                this@JGOJSLiteVisitor.delegate.reportError(
                    UnsupportedOperationException("Unknown additive op: '$additiveExpression'")
                )
                null
            }
        }

        // When the right side is not a sequence, add appends it as a single element. Subtract then
        // uses Sequence.minus(element), which removes only its first occurrence, so [1,2,1] - 1
        // gives [2,1]. When the right side is a sequence, add concatenates the two.
        fun Sequence<Any?>.sumOrSubtract(other: Any?): Sequence<Any?> =
            when (val otherList = ValueConversions.toSequenceOrNull(other)) {
                null -> when (additiveExpression) {
                    JGOJsLiteVisitorDelegate.AdditiveExpression.ADD -> sequenceOf(
                        this, sequenceOf(other)).flatten()
                    JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT -> this - other
                }
                else -> when (additiveExpression) {
                    JGOJsLiteVisitorDelegate.AdditiveExpression.ADD -> this + otherList
                    JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT -> this - otherList
                }
            }

        // Set semantics apply throughout: adding an element that is already present changes
        // nothing, and subtracting an element removes it.
        fun Set<Any?>.sumOrSubtract(other: Any?): Set<Any?> =
            when (val otherSet = ValueConversions.toSequenceOrNull(other)) {
                null -> when (additiveExpression) {
                    JGOJsLiteVisitorDelegate.AdditiveExpression.ADD -> this + other
                    JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT -> this - other
                }
                else -> when (additiveExpression) {
                    JGOJsLiteVisitorDelegate.AdditiveExpression.ADD -> this + otherSet
                    JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT -> this - otherSet
                }
            }

        val leftSequence = ValueConversions.toSequenceOrNull(left)

        // Map and Set are tested before the general sequence case. A Set therefore stays a Set,
        // while any other left value that converts to a sequence comes back as a List. Collection
        // handling only looks at the left side, so 1 + [2] skips these branches.
        return when {
            left is Map<*, *> -> left.sumOrSubtract(right)
            left is Set<*> -> left.sumOrSubtract(right)
            leftSequence != null -> leftSequence.sumOrSubtract(right).toList()
            // Either side being Money selects this branch. The currency comes from the left side
            // when it converts to a measurement, otherwise from the right side. If neither side
            // converts, requireNotNull throws IllegalArgumentException.
            left is Money || right is Money -> {
                val leftMoney = ValueConversions.toMeasurement(left)
                val rightMoney = ValueConversions.toMeasurement(right)
                leftMoney?.checkCurrency(rightMoney)
                val currency = requireNotNull(leftMoney?.currency ?: rightMoney?.currency)
                val leftDouble = ExpressionOperators.toDouble(left)
                val rightDouble = ExpressionOperators.toDouble(right)
                when (additiveExpression) {
                    JGOJsLiteVisitorDelegate.AdditiveExpression.ADD ->
                        Money(leftDouble + rightDouble, currency)
                    JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT ->
                        Money(leftDouble - rightDouble, currency)
                }
            }
            left is Distance || right is Distance -> {
                val leftDistance = ValueConversions.toDistance(left)
                val rightDistance = ValueConversions.toDistance(right)
                val resultUnit = requireNotNull(leftDistance?.unit ?: rightDistance?.unit)
                val leftDouble = leftDistance?.convertTo(resultUnit)?.amount?.toDouble() ?:
                ExpressionOperators.toDouble(left)
                val rightDouble = rightDistance?.convertTo(resultUnit)?.amount?.toDouble() ?:
                ExpressionOperators.toDouble(right)
                when (additiveExpression) {
                    JGOJsLiteVisitorDelegate.AdditiveExpression.ADD ->
                        Distance(leftDouble + rightDouble, resultUnit)
                    JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT ->
                        Distance(leftDouble - rightDouble, resultUnit)
                }
            }
            else -> {
                when {
                    // Concatenation happens only for add with a String on either side; each side
                    // is rendered through jsOperators.toStringValue. A string minus a number does
                    // not stop here and falls through to the numeric branches below.
                    additiveExpression == JGOJsLiteVisitorDelegate.AdditiveExpression.ADD &&
                        (left is String || right is String) ->
                        this.delegate.jsOperators.toStringValue(left, false) +
                            this.delegate.jsOperators.toStringValue(right, false)
                    // This branch is reached when neither operand is a Number, for example two
                    // Booleans. The expression is reported and yields null.
                    left !is Number && right !is Number -> {
                        this.delegate.reportError(
                            UnsupportedOperationException("Unknown additive op: '$additiveExpression'"))
                        null
                    }
                    // Widening follows a fixed order: any Double gives Double arithmetic, then any
                    // Float gives Float arithmetic. Only when neither applies is the arithmetic
                    // done in Long. So 1 + 2.5 gives 3.5, while Int 2 + Int 3 gives the Long 5.
                    left is Double || right is Double -> {
                        val leftDouble = ExpressionOperators.toDouble(left)
                        val rightDouble = ExpressionOperators.toDouble(right)
                        when (additiveExpression) {
                            JGOJsLiteVisitorDelegate.AdditiveExpression.ADD ->
                                leftDouble + rightDouble
                            JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT ->
                                leftDouble - rightDouble
                        }
                    }
                    left is Float || right is Float -> {
                        val leftFloat = this.delegate.jsOperators.toFloat(left)
                        val rightFloat = this.delegate.jsOperators.toFloat(right)
                        when (additiveExpression) {
                            JGOJsLiteVisitorDelegate.AdditiveExpression.ADD ->
                                leftFloat + rightFloat
                            JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT ->
                                leftFloat - rightFloat
                        }
                    }
                    else -> {
                        val leftLong: Long? = left.toLong()
                        // The right side is converted only when the left side converts. If either
                        // conversion yields null, the result is NaN. Long addition and subtraction
                        // wrap on overflow.
                        val rightLong: Long? = leftLong?.let { right.toLong() }
                        if (leftLong != null && rightLong != null) {
                            when (additiveExpression) {
                                JGOJsLiteVisitorDelegate.AdditiveExpression.ADD -> leftLong + rightLong
                                JGOJsLiteVisitorDelegate.AdditiveExpression.SUBTRACT -> leftLong - rightLong
                            }
                        } else {
                            Double.NaN
                        }
                    }
                }
            }
        }
    }

    /**
     * Child 1 is the comparison operator, and its text is passed to isLessOrGreater unchanged. An
     * IllegalArgumentException from the comparison is reported and yields null; any other
     * exception propagates.
     */
    override fun visitRelationalExpression(ctx: JSLiteParser.RelationalExpressionContext): Boolean? {
        val left = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        val right = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 1))
        val symbol = ctx.getChild(1).text
        return try {
            this.delegate.jsOperators.isLessOrGreater(left, symbol, right)
        } catch (e: IllegalArgumentException) {
            this.delegate.reportError(e)
            null
        }
    }

    /**
     * A NumericValue on the left keeps its own type: the right side becomes a Double and is
     * applied through the NumericValue's div, times or rem. Unknown operators throw in this branch
     * and the Money, Distance, Double and Float branches, but are only reported in the Long
     * branch.
     */
    override fun visitMultiplicativeExpression(ctx: JSLiteParser.MultiplicativeExpressionContext): Any? {
        val left = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        val right = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 1))
        val value = ctx.getChild(1).text

        return when (left) {
            is NumericValue<*> -> {
                val rightDouble = ExpressionOperators.toDouble(right)
                when (value) {
                    "/" -> left.div(rightDouble)
                    "*" -> left.times(rightDouble)
                    "%" -> left.rem(rightDouble)
                    else ->
                        throw UnsupportedOperationException(
                            "Unknown multiplicative op: '$value'")
                }
            }
            else -> when (right) {
                is Money -> {
                    // With Money on the right only, the result takes the right side's currency,
                    // and the left operand acts on its amount. So 2 * m doubles m's amount, and 10
                    // / m divides 10 by m's amount.
                    val leftDouble = ExpressionOperators.toDouble(left)
                    val rightDouble = right.amount.toDouble()
                    val result = when (value) {
                        "*" -> leftDouble * rightDouble
                        "/" -> leftDouble / rightDouble
                        "%" -> leftDouble % rightDouble
                        else ->
                            throw UnsupportedOperationException(
                                "Unknown multiplicative op: '$value'")
                    }
                    Money(result, right.currency)
                }
                is Distance -> {
                    // This mirrors the Money case: the result takes the right side's unit, and the
                    // left operand is combined with the right side's raw amount.
                    val leftDouble = ExpressionOperators.toDouble(left)
                    val rightDouble = right.amount.toDouble()
                    val result = when (value) {
                        "*" -> leftDouble * rightDouble
                        "/" -> leftDouble / rightDouble
                        "%" -> leftDouble % rightDouble
                        else ->
                            throw UnsupportedOperationException(
                                "Unknown multiplicative op: '$value'")
                    }
                    Distance(result, right.unit)
                }
                else ->
                    when {
                        left is Double || right is Double || left is String || right is String -> {
                            val leftDouble = ExpressionOperators.toDouble(left)
                            val rightDouble = ExpressionOperators.toDouble(right)
                            when (value) {
                                "*" -> leftDouble * rightDouble
                                "/" -> leftDouble / rightDouble
                                "%" -> leftDouble % rightDouble
                                else ->
                                    throw UnsupportedOperationException(
                                        "Unknown multiplicative op: '$value'")
                            }
                        }
                        // Float arithmetic is used when a Float is present and no Double or String
                        // is; division by zero again gives Infinity or NaN.
                        left is Float || right is Float -> {
                            val leftFloat = this.delegate.jsOperators.toFloat(left)
                            val rightFloat = this.delegate.jsOperators.toFloat(right)
                            when (value) {
                                "*" -> leftFloat * rightFloat
                                "/" -> leftFloat / rightFloat
                                "%" -> leftFloat % rightFloat
                                else ->
                                    throw UnsupportedOperationException(
                                        "Unknown multiplicative op: '$value'")
                            }
                        }
                        else -> {
                            // If either operand fails to convert to Long, the whole method returns
                            // NaN. Division always goes through Double, so 7 / 2 gives 3.5. The %
                            // operator stays in Long and gives NaN when the right
                            // side is 0. Multiplication wraps on overflow.
                            val leftLong = left.toLong() ?: return Double.NaN
                            val rightLong = right.toLong() ?: return Double.NaN
                            when (value) {
                                "*" -> leftLong * rightLong
                                "/" -> leftLong.toDouble() / rightLong
                                "%" -> if (rightLong == 0L) Double.NaN else leftLong % rightLong
                                else -> {
                                    this.delegate.reportError(
                                        UnsupportedOperationException(
                                            "Unknown multiplicative op: '$value'"))
                                    null
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * This conversion serves both additive and multiplicative Long arithmetic.
     */
    private fun Any?.toLong(): Long? = ExpressionOperators.toLong(this)
    // A literal's text parses as a Long (else a Double); the Any? form above would truncate "4.2".
    private fun String.toLong(): Long = java.lang.Long.parseLong(this)

    /**
     * The operator text is passed to isEqual unchanged. An IllegalArgumentException is reported
     * and yields null; any other exception propagates.
     */
    override fun visitEqualityExpression(ctx: JSLiteParser.EqualityExpressionContext): Boolean? {
        val left = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        val right = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 1))
        val symbol = ctx.getChild(1).text
        return try {
            this.delegate.jsOperators.isEqual(left, symbol, right)
        } catch (e: IllegalArgumentException) {
            this.delegate.reportError(e)
            null
        }
    }

    /**
     * The body is not evaluated here. The parameter names, in source order, and the single body
     * expression are packaged together with this visitor into an ArrowFunctionCall.
     */
    override fun visitArrowFunctionExpression(
        ctx: JSLiteParser.ArrowFunctionExpressionContext
    ): ArrowFunctionCall {
        val parameters = ctx
            .getRuleContext(JSLiteParser.ArrowFunctionContext::class.java, 0)
            .getRuleContext(JSLiteParser.ArrowFunctionParametersContext::class.java, 0)
            .getTokens(JSLiteParser.Identifier)
            .mapTo(mutableListOf()) { it.toString() }
        val bodyCtx = ctx
            .getRuleContext(JSLiteParser.ArrowFunctionContext::class.java, 0)
            .getRuleContext(JSLiteParser.ArrowFunctionBodyContext::class.java, 0)
            .getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0)
        return ArrowFunctionCall(
            visitor = this,
            parameterNames = parameters,
            body = bodyCtx,
        )
    }

    /**
     * The callee is evaluated first, then the arguments left to right, with spread arguments
     * flattened by expandArguments. Only JsCallable values can be called; any other value is
     * passed to delegate.fail and the branch yields null.
     */
    override fun visitArgumentsExpression(ctx: JSLiteParser.ArgumentsExpressionContext): Any? {
        val expr = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        val arguments = ctx
            .getRuleContext(JSLiteParser.ArgumentsContext::class.java, 0)
            .getRuleContext(JSLiteParser.ElementListContext::class.java, 0)
            ?.getRuleContexts(JSLiteParser.ElementContext::class.java)
            ?.map { childCtx ->
                JGOJsLiteVisitorDelegate.Argument(
                    value = this.visit(
                        childCtx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0)
                    ),
                    isSpread = childCtx.getToken(JSLiteParser.Ellipsis, 0) != null
                )
            }
            .orEmpty()
        val expandedArguments = JGOJsLiteVisitorDelegate.expandArguments(arguments)

        return when (expr) {
            is JsCallable -> {
                try {
                    expr.call(this.delegate.context, expandedArguments)
                } catch (e: IllegalArgumentException) {
                    // An IllegalArgumentException from the callee goes to fail, with its message
                    // prefixed by "^" and the callable. Any other Exception is wrapped together
                    // with the callable and reported, and the branch yields null.
                    this.delegate.fail("^$expr: ${e.message}")
                    null
                } catch (e: Exception) {
                    this.delegate.reportError(RuntimeException("Error invoking $expr", e))
                    null
                }
            }
            else -> {
                this.delegate.fail("Unknown function: $expr")
                null
            }
        }
    }

    override fun visitMemberIndexExpression(ctx: JSLiteParser.MemberIndexExpressionContext): Any? {
        // Unlike dot access, the object here goes through visit, so resolveProperty receives an
        // unwrapped value rather than a Variable or VariableBox2.
        val obj = this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))
        val index = this.visit(ctx.getRuleContext(JSLiteParser.ExpressionSequenceContext::class.java, 0))
        val indexSeq = ValueConversions.toSequenceOrNull(index)
        if (indexSeq != null) {
            val indexList = indexSeq.toList()
            if (indexList.size == 1) {
                // The single index is turned into a string with a template, so a[0] looks up the
                // property "0" and a[1.5] looks up "1.5". Numeric and string indices share one
                // lookup path.
                val indexString = "${indexList[0]}"
                return try {
                    this.delegate.treeObjectLookup.resolveProperty(
                        obj, indexString, this.delegate.context)
                } catch (e: JGOJsLookupError) {
                    throw JGOJsLookupError("Index '$indexString' not found on $obj")
                }
            } else {
                // An index sequence with more or fewer than one entry, such as a[1, 2], throws.
                throw UnsupportedOperationException(
                    "visitMemberIndexExpression expecting 1 index but got ${indexList.size}")
            }
        }
        throw UnsupportedOperationException(
            "visitMemberIndexExpression expected index sequence but got $index")
    }

    /**
     * Each expression is evaluated left to right and its value collected into a fresh ArrayList.
     * The member index path relies on this result to find its single index.
     */
    override fun visitExpressionSequence(ctx: JSLiteParser.ExpressionSequenceContext): ArrayList<Any?> =
        ArrayList(ctx.getRuleContexts(JSLiteParser.SingleExpressionContext::class.java).map { this.visit(it) })

    override fun visitExpressionStatement(ctx: JSLiteParser.ExpressionStatementContext): Any? =
        this.visit(ctx.getRuleContext(JSLiteParser.SingleExpressionContext::class.java, 0))

    /**
     * The literal kinds are tried in order: numeric, string, boolean. Anything else evaluates to
     * null.
     */
    override fun visitLiteralExpression(ctx: JSLiteParser.LiteralExpressionContext): Any? {
        val numericLiteral = ctx
            .getRuleContext(JSLiteParser.LiteralContext::class.java, 0)
            .getRuleContext(JSLiteParser.NumericLiteralContext::class.java, 0)
        if (numericLiteral != null) {
            return this.visit(numericLiteral)
        }
        val stringLiteral = ctx
            .getRuleContext(JSLiteParser.LiteralContext::class.java, 0)
            .getToken(JSLiteParser.StringLiteral, 0)
        if (stringLiteral != null) {
            val raw = stringLiteral.text
            return JGOJsLiteVisitorDelegate.unescapeString(raw)
        }
        val booleanLiteral = ctx
            .getRuleContext(JSLiteParser.LiteralContext::class.java, 0)
            .getToken(JSLiteParser.BooleanLiteral, 0)
        if (booleanLiteral != null) {
            val text = booleanLiteral.text
            // Only the exact texts true and false map to Booleans; any other boolean token text
            // yields null.
            return when (text) {
                "true" -> true
                "false" -> false
                else -> null
            }
        }
        ctx
            .getRuleContext(JSLiteParser.LiteralContext::class.java, 0)
            .getToken(JSLiteParser.NullLiteral, 0)
        // Null literals and any literal not matched above both evaluate to null.
        return null
    }

    /**
     * A decimal is parsed as a Long through the String.toLong defined above, and as a Double when
     * that parse fails. So "42" gives 42L, "4.2" gives 4.2, "1e3" gives 1000.0, and a decimal
     * larger than Long.MAX_VALUE becomes a Double.
     */
    override fun visitNumericLiteral(ctx: JSLiteParser.NumericLiteralContext): Number? {
        val dec = ctx.getToken(JSLiteParser.DecimalLiteral, 0)
        if (dec != null) {
            val raw = dec.text

            return try {
                raw.toLong()
            } catch (e: NumberFormatException) {
                raw.toDouble()
            }
        }

        // the hex literal has a two-character prefix
        val hex = ctx.getToken(JSLiteParser.HexIntegerLiteral, 0)
        if (hex != null) {
            // After the prefix is dropped the digits are read in base 16, so 0xFF gives 255.
            return hex.text.substring(2).toLong(16)
        }
        val octal = ctx.getToken(JSLiteParser.OctalIntegerLiteral, 0)
        if (octal != null) {
            val text = octal.text
            // The whole token text is read in base 8, so 017 gives 15.
            return text.toLong(8)
        }
        // A numeric literal matching none of the three token types yields null.
        return null
    }

    /**
     * Every child evaluation returns through here, so operators see values instead of Variable or
     * VariableBox2 wrappers. Any other result is returned unchanged. Unwrapping happens only once,
     * so a variable whose value is itself a Variable is not unwrapped again.
     */
    override fun visit(tree: ParseTree): Any? {
        var result = super.visit(tree)
        val ctx = this.delegate.context
        // Variables resolve to their current value, falling back to their type's default value
        when (result) {
            is Variable<*> -> {
                when (val value = result.evaluate(ctx)) {
                    // A variable that evaluates to null falls back to its type's default value.
                    // That default is built with the variable's own context time source, not with
                    // the delegate's context.
                    null -> result = result.type.defaultValue(result.context.timeSource)
                    else -> result = value
                }
            }
            is VariableBox2<*> -> {
                val box: VariableBox2<*> = result
                // A VariableBox2 tries three sources in order. The first is its last value
                // converted to the box's value type. The second is its default value converted the
                // same way. The last is the value type's own default. A null from a conversion
                // moves on to the next source.
                result = box.monitor.lastValueAttribute.evaluate(ctx)?.let {
                    box.valueType.convertValue(
                        any = it,
                        context = box.monitor.context,
                    )
                }
                if (result == null) {
                    result = box.valueType.convertValue(
                        any = box.defaultValue.evaluate(ctx),
                        context = box.monitor.context,
                    )
                }
                if (result == null) {
                    result = box.valueType.defaultValue(box.monitor.context.timeSource)
                }
            }
        }
        return result
    }
}
