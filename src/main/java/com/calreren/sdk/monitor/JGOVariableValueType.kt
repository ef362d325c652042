/*
 * Defines the value types a variable can hold, each a singleton that turns raw input into that
 * type and supplies a default. Variables call convertValue on every read, passing their
 * VariableContext. Name ties each serialized type name to its singleton, and NameSerializer reads
 * and writes a Name as a plain string.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.infra.Clock
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.isTruthy
import com.calreren.sdk.util.ValueConversions.toIntIfWhole
import com.calreren.sdk.util.toMeasurement
import com.calreren.sdk.util.Money
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import app.support.AppUtils

abstract class JGOVariableValueType<T> {
    abstract val name: Name
    /**
     * Of the types below, only DateType reads the context; the others ignore it.
     */
    abstract fun convertValue(any: Any?, context: Variable.VariableContext): T?
    abstract fun defaultValue(timeSource: Clock): T?
    final override fun toString(): String = this.name.jsonName

    object BooleanType : JGOVariableValueType<Boolean?>() {
        override val name: Name get() = Name.BOOLEAN
        /**
         * Any input, null included, is reduced to a Boolean by isTruthy, so this never returns
         * null.
         */
        override fun convertValue(any: Any?, context: Variable.VariableContext) = any.isTruthy()
        override fun defaultValue(timeSource: Clock): Boolean = false
    }

    object StringType : JGOVariableValueType<String?>() {
        override val name: Name get() = Name.STRING
        /**
         * Every input, null included, is passed through TypeConverter.toDisplayString.
         */
        override fun convertValue(any: Any?, context: Variable.VariableContext): String =
            TypeConverter.toDisplayString(any)

        override fun defaultValue(timeSource: Clock): String = ""
    }

    object NumberType : JGOVariableValueType<Number?>() {
        override val name: Name get() = Name.NUMBER
        /**
         * Numbers and numeric strings both pass through toIntIfWhole, and a Timestamp becomes its
         * millis. A string that does not parse as a Double, such as "abc", and any other type give
         * null.
         */
        override fun convertValue(any: Any?, context: Variable.VariableContext): Number? =
            when (any) {
                is Number -> any.toIntIfWhole()
                is String -> any.toDoubleOrNull()?.toIntIfWhole()
                is Timestamp -> any.millis
                else -> null
            }

        /**
         * The default is the Int 0.
         */
        override fun defaultValue(timeSource: Clock): Number = 0
    }

    object DateType : JGOVariableValueType<Timestamp?>() {
        override val name: Name get() = Name.DATE
        /**
         * Conversion is handed to the context's TypeConverter with an empty expression context,
         * the context's provider as the expression, and null as the last argument.
         */
        override fun convertValue(any: Any?, context: Variable.VariableContext) =
            context.typeConverter.convert(
                value = any,
                context = JGOExpressionContext.EMPTY,
                expr = context.provider,
                null
            )

        /**
         * The default is read from the clock on each call, so two calls can give different times.
         */
        override fun defaultValue(timeSource: Clock): Timestamp = AppUtils.toTimestamp(timeSource)
    }

    object ObjectType : JGOVariableValueType<Any?>() {
        override val name: Name get() = Name.OBJECT
        override fun convertValue(any: Any?, context: Variable.VariableContext) = any
        override fun defaultValue(timeSource: Clock): Any? = null
    }

    object CurrencyType : JGOVariableValueType<Money?>() {
        override val name: Name get() = Name.CURRENCY
        /**
         * Conversion is done by the toMeasurement extension; the default below is null.
         */
        override fun convertValue(any: Any?, context: Variable.VariableContext) =
            any.toMeasurement()

        override fun defaultValue(timeSource: Clock): Money? = null
    }

    /**
     * Each jsonName matches its constant's name exactly.
     */
    @Serializable(with = NameSerializer::class)
    enum class Name(val jsonName: String) {
        BOOLEAN("BOOLEAN"),
        STRING("STRING"),
        NUMBER("NUMBER"),
        DATE("DATE"),
        OBJECT("OBJECT"),
        CURRENCY("CURRENCY");

        /**
         * The when is exhaustive, so a new constant will not compile until it is mapped to a type
         * here.
         */
        fun getType(): JGOVariableValueType<*> = when (this) {
            BOOLEAN -> BooleanType
            STRING -> StringType
            NUMBER -> NumberType
            DATE -> DateType
            OBJECT -> ObjectType
            CURRENCY -> CurrencyType
        }

        companion object {
            /**
             * The match ignores case, so "date" gives DATE. An unknown or empty name falls back to
             * STRING instead of failing.
             */
            fun fromJsonName(name: String): Name = Name.values().firstOrNull {
                it.jsonName.equals(name, ignoreCase = true)
            } ?: STRING
        }
    }

    /**
     * Decoding goes through fromJsonName, so an unknown name read from JSON becomes STRING.
     * Encoding writes jsonName back out.
     */
    object NameSerializer : KSerializer<JGOVariableValueType.Name> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("JGOVariableValueType.Name", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): JGOVariableValueType.Name =
            JGOVariableValueType.Name.fromJsonName(decoder.decodeString())

        override fun serialize(encoder: Encoder, value: JGOVariableValueType.Name) {
            encoder.encodeString(value.jsonName)
        }
    }
}
