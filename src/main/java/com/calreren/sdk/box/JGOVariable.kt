/*
 * Holds one variable's metadata together with its raw and resolved values, and supports Java
 * serialization through custom writeObject/readObject hooks. Default serialization covers the
 * non-transient fields. writeValue then writes rawValue and value in that order, turning OBJECT
 * values into JSON text and DATE Timestamps into Date. readObject feeds each value back through
 * restoreValue, which reverses those conversions. The toPersisted methods map the nested enums
 * onto the monitor package's enums to build a persisted form.
 */
package com.calreren.sdk.box

import com.calreren.sdk.monitor.JGOVariableScope
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.JGOPersistedVariable
import com.calreren.sdk.persistent.JGOPersistedVariableSpec
import com.calreren.sdk.util.TypeConverter as JsonParser
import com.calreren.sdk.util.Timestamp
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date
import kotlinx.serialization.json.JsonElement
import com.calreren.sdk.util.toJsonElement

/**
 * A named variable with its source, value type, key and optional scope.
 * Its two values are transient and written separately on serialization,
 * object values as JSON text and dates as [Date].
 */
public class JGOVariable(
    public val name: String,
    public val source: VariableSource,
    public val type: VariableValueType,
    public val key: String,
    public val scope: VariableScope?,
    public val ttl: Long,
    public var lastRequestedTime: Long,
    public var lastUpdatedTime: Long,
    @Transient
    public var rawValue: Any?,
    @Transient
    public var value: Any?
) : Serializable {
    public companion object {
        /**
         * Streams written under a different value fail to deserialize with InvalidClassException.
         */
        private const val serialVersionUID = 3L
    }

    @Throws(IOException::class)
    public fun writeValue(
        s: ObjectOutputStream,
        value: Any?
    ) {
        // OBJECT values go through toJsonElement and are stored as a JSON string, so restoreValue
        // must parse them back; null is written as null.
        if (type == VariableValueType.OBJECT) {
            if (value == null) {
                s.writeObject(null)
            } else {
                try {
                    s.writeObject(
                        JGOJsonSerialization.json.encodeToString(
                            JsonElement.serializer(),
                            value.toJsonElement()
                        )
                    )
                } catch (t: Throwable) {
                    // Any failure, including one from toJsonElement, is rewrapped so callers see
                    // only IOException naming the variable key.
                    throw IOException("Error serializing value of variable $key", t)
                }
            }
        } else if (type == VariableValueType.DATE && value is Timestamp) {
            // Timestamp(1000) is written as Date(1000); a DATE value that is not a Timestamp falls
            // through to the plain branch.
            s.writeObject(Date(value.millis))
        } else {
            // Written unchanged, so the value must itself be serializable or ObjectOutputStream
            // throws.
            s.writeObject(value)
        }
    }

    /**
     * Inverse of writeValue: null stays null, OBJECT text is parsed as JSON and DATE Date objects
     * become Timestamps, e.g. Date(1000) back to Timestamp(1000).
     */
    public fun restoreValue(value: Any?): Any? {
        if (value == null) {
            return null
        }
        if (type == VariableValueType.OBJECT) {
            return try {
                JsonParser.parseJson(value as String)
            } catch (e: RuntimeException) {
                // A non-String OBJECT value fails the cast with ClassCastException, which is also
                // a RuntimeException, so both bad input and parse errors restore as null instead
                // of aborting deserialization.
                null
            }
        }
        return if (type == VariableValueType.DATE && value is Date) {
            Timestamp(value.time)
        } else value
    }

    /**
     * Each when is exhaustive over its enum, so adding a constant to a nested enum needs a
     * matching branch here; key, ttl and the timestamps are not part of the spec.
     */
    public fun toPersistedVariableSpec(): JGOPersistedVariableSpec {
        val source = when (source) {
            VariableSource.SERVER -> JGOVariableSource.SERVER
            VariableSource.CONTENT -> JGOVariableSource.CONTENT
            VariableSource.ENV -> JGOVariableSource.ENV
            VariableSource.NONE -> JGOVariableSource.NONE
        }
        val type = when (type) {
            VariableValueType.BOOLEAN -> JGOVariableValueType.Name.BOOLEAN
            VariableValueType.STRING -> JGOVariableValueType.Name.STRING
            VariableValueType.NUMBER -> JGOVariableValueType.Name.NUMBER
            VariableValueType.DATE -> JGOVariableValueType.Name.DATE
            VariableValueType.OBJECT -> JGOVariableValueType.Name.OBJECT
            VariableValueType.CURRENCY -> JGOVariableValueType.Name.CURRENCY
        }
        // A missing scope stays null in the persisted spec.
        val scope = when (scope) {
            null -> null
            VariableScope.SCENE -> JGOVariableScope.SCENE
            VariableScope.ENV -> JGOVariableScope.ENV
        }
        return JGOPersistedVariableSpec(
            name,
            source,
            type,
            scope,
        )
    }

    public fun toPersistedVariable(): JGOPersistedVariable {
        // Persists value rather than rawValue, and ttl is not carried over.
        return JGOPersistedVariable(
            toPersistedVariableSpec(),
            JGOValueModel(value),
            lastRequestedTime,
            lastUpdatedTime,
        )
    }

    public enum class VariableValueType {
        BOOLEAN, STRING, NUMBER, DATE, CURRENCY, OBJECT
    }

    public enum class VariableSource {
        SERVER, CONTENT, ENV, NONE
    }

    public enum class VariableScope {
        SCENE, ENV
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(s: ObjectInputStream) {
        // Reads the non-transient fields first; the two reads below must follow writeObject's
        // order of rawValue, then value.
        s.defaultReadObject()
        rawValue = restoreValue(s.readObject())
        value = restoreValue(s.readObject())
    }

    @Throws(IOException::class)
    private fun writeObject(s: ObjectOutputStream) {
        // Must stay paired with readObject: any added or reordered write breaks reading of the
        // stream.
        s.defaultWriteObject()
        writeValue(s, rawValue)
        writeValue(s, value)
    }

    override fun toString(): String {
        // Leaves out both values, ttl and the timestamps.
        return String.format(
            "variable(name=%s, source=%s, scope=%s, key=%s, type=%s)",
            name,
            source,
            scope,
            key,
            type
        )
    }
}
