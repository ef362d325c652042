/*
 * Parses raw attribute values into typed values, each type with a default it falls back to and a
 * wrap method that pairs the type with a value in a ValueTypeWrapper. Callers go through
 * parseWithDefault: it calls parse and substitutes defaultValue when parse returns null.
 * parseWithContext does the same with an empty expression context. Built-in types convert through
 * ValueConversions or TypeConverter, or by casting. The companion builds derived types by wrapping
 * a base type with a default and passing it to constrained or transformed.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.monitor.ExpressionEvaluator
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.ValueConversions

/*
Helpers to define attribute value types: how a raw value is parsed, its default value and how a value is wrapped.
 */
interface JGONodeAttributeValueType<T> {
    /**
     * The raw value passes through unchanged, so parseWithDefault gives null only for null input.
     */
    object AnyType : JGONodeAttributeValueType<Any?> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Any? = o
        override fun defaultValue(): Any? = null
        override fun wrap(value: Any?) = ValueTypeWrapper(this, value)
    }

    /**
     * Every input, null included, goes to coercer; default is reached only when coercer returns
     * null for a nullable T.
     */
    class CoercedType<T>(
        val default: T,
        val coercer: (value: Any?) -> T,
    ) : JGONodeAttributeValueType<T> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T = coercer(o)
        override fun defaultValue(): T = default
        override fun wrap(value: T) = ValueTypeWrapper(this, value)
    }

    /**
     * Holds values of one Kotlin type as they are, with no conversion.
     */
    class GenericType<T>(private val default: T? = null) : JGONodeAttributeValueType<T> {
        @Suppress("UNCHECKED_CAST")
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T? = o as? T
        /**
         * default is nullable so a GenericType can be built without one; defaultValue then returns
         * null typed as T.
         */
        @Suppress("UNCHECKED_CAST")
        override fun defaultValue(): T = default as T
        override fun wrap(value: T) = ValueTypeWrapper(this, value)
    }

    object BooleanType : JGONodeAttributeValueType<Boolean> {
        /**
         * A null result marks an unparseable input, which parseWithDefault turns into false.
         */
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Boolean? =
            ValueConversions.toBooleanOrNull(o)
        override fun defaultValue(): Boolean = false
        override fun wrap(value: Boolean) = ValueTypeWrapper(this, value)
    }

    object FloatType : JGONodeAttributeValueType<Float> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Float? =
            ValueConversions.toFloatOrNull(o)
        /**
         * NaN stands for a missing or unparseable float; the FINITE_FLOAT_TYPE lambda returns
         * false for it.
         */
        override fun defaultValue(): Float = Float.NaN
        override fun wrap(value: Float) = ValueTypeWrapper(this, value)
    }

    object DoubleType : JGONodeAttributeValueType<Double> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Double? =
            ValueConversions.toDoubleOrNull(o)
        override fun defaultValue(): Double = Double.NaN
        override fun wrap(value: Double) = ValueTypeWrapper(this, value)
    }

    /**
     * Negative ints are kept here; UINT_TYPE in the companion clamps them to 0.
     */
    object UIntType : JGONodeAttributeValueType<Int> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Int? =
            ValueConversions.toIntOrNull(o)
        override fun defaultValue(): Int = 0
        override fun wrap(value: Int) = ValueTypeWrapper(this, value)
    }

    /**
     * Any input, not only strings, is turned into text by TypeConverter.toDisplayString.
     */
    object StringType : JGONodeAttributeValueType<String?> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): String? =
            TypeConverter.toDisplayString(o)
        override fun defaultValue(): String? = null
        override fun wrap(value: String?) = ValueTypeWrapper(this, value)
    }

    /**
     * Only JGOBox instances pass; anything else becomes null.
     */
    object BoxType : JGONodeAttributeValueType<JGOBox?> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): JGOBox? =
            o as? JGOBox
        override fun defaultValue(): JGOBox? = null
        override fun wrap(value: JGOBox?) = ValueTypeWrapper(this, value)
    }

    class EnumType<T: Enum<T>>(
        val values: Array<T>,
        val key: (T) -> String,
        val emptyValue: T,
    ) : JGONodeAttributeValueType<T> {
        /**
         * Compares each key(value) case-insensitively with o's toString and returns the first
         * match in array order, so "portrait" matches a key "PORTRAIT". Null or unmatched input
         * returns emptyValue, so this parse never yields null.
         */
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T? {
            val raw = o?.toString()
            for (value in values) {
                if (key(value).equals(raw, ignoreCase = true)) {
                    return value
                }
            }

            return emptyValue
        }

        override fun defaultValue(): T = emptyValue
        override fun wrap(value: T) = ValueTypeWrapper(this, value)
    }

    /**
     * Conversion to Timestamp uses monitor and an empty expression context, not nestedContext.
     */
    class MonitorType(val monitor: ExpressionEvaluator) : JGONodeAttributeValueType<Timestamp?> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Timestamp? =
            typeConverter.convert(
                o,
                JGOExpressionContext.EMPTY,
                monitor,
                null
            )
        override fun defaultValue(): Timestamp? = null
        override fun wrap(value: Timestamp?) = ValueTypeWrapper(this, value)
    }

    object ListType : JGONodeAttributeValueType<List<Any?>?> {
        override fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): List<Any?>? {
            // On unconvertible input, fail is called with the expected type name "list"; if it
            // returns, null flows to parseWithDefault, whose default is also null.
            val list = ValueConversions.toList(o)
            if (list == null) {
                typeConverter.fail(o, "list", null)
                return null
            }
            return list
        }
        override fun defaultValue(): List<Any?>? = null
        override fun wrap(value: List<Any?>?) = ValueTypeWrapper(this, value)
    }

    /**
     * Holds the logic behind the interface's default methods and the factories used by the
     * companion.
     */
    object TypeHelper {
        fun <T> parseOrDefault(type: JGONodeAttributeValueType<T>, value: Any?, converter: TypeConverter, nestedContext: JGOExpressionContext): T {
            val parsed = type.parse(value, converter, nestedContext)
            // A non-null parse result wins; for FloatType, input that toFloatOrNull rejects yields
            // Float.NaN.
            return parsed ?: type.defaultValue()
        }

        fun <T> parseWithContext(type: JGONodeAttributeValueType<T>, value: Any?, converter: TypeConverter): T =
            type.parseWithDefault(value, converter, JGOExpressionContext.EMPTY)

        fun <T> constrained(type: JGONodeAttributeValueType<T>, constraint: (T) -> Boolean): FilteredValueType<T> =
            FilteredValueType(type, constraint)

        fun <TSource, TTarget> transformed(type: JGONodeAttributeValueType<TSource>, transformer: (TSource) -> TTarget): MappedValueType<TSource, TTarget> =
            MappedValueType(type, transformer)
    }

    /**
     * Implementers supply only parse, defaultValue and wrap; both helpers route through
     * TypeHelper.
     */
    fun parseWithDefault(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T =
        TypeHelper.parseOrDefault(this, o, typeConverter, nestedContext)
    fun parseWithContext(o: Any?, typeConverter: TypeConverter): T =
        TypeHelper.parseWithContext(this, o, typeConverter)
    fun defaultValue(): T
    /**
     * Returning null means "use defaultValue"; implementations receive the converter and context
     * but several ignore them.
     */
    fun parse(o: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T?
    fun wrap(value: T): ValueTypeWrapper<T>

    companion object {
        // Preconfigured types
        val UINT_TYPE = TypeHelper.transformed(UIntType) {
            // For example, -5 becomes 0 and 7 stays 7.
            if (it < 0) 0 else it
        }
        // DoubleType is wrapped with 0.0 first; the lambda returns false for NaN and both
        // infinities.
        val FINITE_DOUBLE_TYPE = TypeHelper.constrained(DoubleType.wrap(0.0)) { !it.isInfinite() && !it.isNaN() }
        val FINITE_FLOAT_TYPE = TypeHelper.constrained(FloatType.wrap(0f)) { !it.isInfinite() && !it.isNaN() }
        // The clamp applies to FINITE_DOUBLE_TYPE output: -2.5 becomes 0.0, 3.0 stays 3.0.
        val UDOUBLE_TYPE: JGONodeAttributeValueType<Double> = TypeHelper.transformed(FINITE_DOUBLE_TYPE) {
            if (it < 0.0) 0.0 else it
        }
        val UFLOAT_TYPE: JGONodeAttributeValueType<Float> = TypeHelper.transformed(FINITE_FLOAT_TYPE) {
            if (it < 0f) 0f else it
        }

        // The caller's default is wrapped into FINITE_DOUBLE_TYPE before clamping. With bounds 0.0
        // and 1.0, 1.7 becomes 1.0 and -0.2 becomes 0.0. coerceIn throws IllegalArgumentException
        // if minimumValue exceeds maximumValue.
        fun doubleWithinRange(
            minimumValue: Double?,
            maximumValue: Double?,
            default: Double
        ) = TypeHelper.transformed(FINITE_DOUBLE_TYPE.wrap(default)) {
            // Bounds go to coerceIn as given; a null bound leaves that side open.
            it.coerceIn(minimumValue, maximumValue)
        }

        // Works like doubleWithinRange, but the wrapped default is always 0f rather than supplied
        // by the caller.
        fun floatWithinRange(
            minimumValue: Float?,
            maximumValue: Float?
        ) = TypeHelper.transformed(FINITE_FLOAT_TYPE.wrap(0f)) {
            it.coerceIn(minimumValue, maximumValue)
        }
    }
}
