/*
 * Models a named, typed variable whose raw value lives in a node attribute. Reads convert that raw
 * value through the variable's value type. Writes update the attribute and persist the value,
 * optionally stamp lastUpdated from the context clock, then call onChanged. Calling getLastUpdated
 * registers the caller's top node as an observer, and updateLastUpdated removes these observers.
 * Equality and hashing ignore key, scope and value.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.box.AttributeHolder
import com.calreren.sdk.box.LoggerContext
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.persistent.PersistedVariableStore
import com.calreren.sdk.util.TypeConverter
import property.PropertyCode

class Variable<T : Any?>(
    val name: String,
    val source: JGOVariableSource,
    val type: JGOVariableValueType<T>,
    val key: VariableKey,
    val scope: JGOVariableScope?,
    value: Any?,
    lastChanged: Long = 0L,
    lastUpdated: Long = 0L,
    val context: VariableContext,
    val property: PropertyCode,
    val enabled: Boolean = true
) : AttributeHolder() {
    companion object {}

    override val env: LoggerContext get() = context.nodeContext

    var lastChanged: Long = lastChanged
        internal set

    var lastUpdated: Long = lastUpdated
        internal set

    /**
     * Each updateLastUpdated call clears this flag.
     */
    var stale = false

    /**
     * Holds the raw, unconverted value, starting from the constructor's value argument.
     */
    val lastValueAttribute = JGONodeAttribute<Any?, AttributeHolder>(
        this,
        JGONodeAttributeKey.VARIABLE_LASTVALUE,
        JGONodeAttributeValueType.AnyType,
        null,
        value,
    )

    fun evaluateDefault(): T? = evaluate(JGOExpressionContext.EMPTY)

    fun getLastUpdated(context: JGOExpressionContext): Long {
        // The caller's top node and attribute key are registered as observers of
        // VARIABLE_LASTUPDATED before the time is returned.
        addObserver(JGONodeAttributeKey.VARIABLE_LASTUPDATED, context.getTopNode(), context.getTopAttributeKey())
        return lastUpdated
    }

    /**
     * Conversion runs on every read. With NumberType, for example, a raw "abc" comes back as null.
     */
    fun evaluate(context: JGOExpressionContext): T? =
        this.lastValueAttribute.evaluate(context).let {
            this.type.convertValue(it, this.context)
        }

    fun updateLastUpdated(newValue: Long) {
        this.lastUpdated = newValue
        this.stale = false
        // With no persistence store this is skipped; otherwise the stored expiry equals the new
        // update time.
        context.persistence?.setVariableExpiry(this.property, this.key, newValue)
        // Drops the VARIABLE_LASTUPDATED observers that getLastUpdated registered.
        unobserve(JGONodeAttributeKey.VARIABLE_LASTUPDATED, false)
    }

    /** A zero update time makes the monitor fetch the value again at once. */
    fun resetUpdatedAt() = updateLastUpdated(0L)

    /** Sets a value that the server did not send for this variable: no new timestamp. */
    fun setUnusedValue(value: Any?, force: Boolean) =
        setValue(value, transient = true, forceChangeNotification = force)

    fun setValue(value: Any?, notify: Boolean, updateTimestamp: Boolean) {
        // The attribute receives the inverse of notify as its second argument.
        lastValueAttribute.setValue(value, !notify)
        context.persistence?.putVariableValue(
            this.property,
            this.key,
            JGOValueModel(value)
        )

        if (updateTimestamp) {
            updateLastUpdated(
                context.timeSource.currentTimeMillis()
            )
        }
        // onChanged runs on every call, whatever notify and updateTimestamp are.
        context.onChanged(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Variable<*>) return false
        // Names are compared ignoring case, which matches the lowercasing in hashCode.
        if (!name.equals(other.name, ignoreCase = true)) return false
        if (source != other.source) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Lowercasing the name gives "Foo" and "foo" the same hash, as equals requires.
     */
    override fun hashCode(): Int =
        31 * (31 * name.lowercase().hashCode() + source.hashCode()) + type.hashCode()

    override fun toString(): String =
        "variable(name=$name, source=$source, scope=$scope, key=$key, type=$type)"

    /**
     * Bundles the dependencies that variables share: the expression provider, the clock, the
     * converter, optional persistence, the logger context and the change callback.
     */
    class VariableContext(
        val provider: ExpressionEvaluator,
        val timeSource: Clock,
        val typeConverter: TypeConverter,
        val persistence: PersistedVariableStore?,
        val nodeContext: LoggerContext,
        val onChanged: (Variable<*>) -> Unit
    )
}

// A transient value is set without a new timestamp (the monitor syncs by it); the change is still
// announced when forceChangeNotification is set.
fun Variable<*>.setValue(value: Any?, transient: Boolean, forceChangeNotification: Boolean) =
    setValue(value, notify = forceChangeNotification, updateTimestamp = !transient)
