/*
 * Keeps the SDK's variables in memory, in two maps keyed by VariableKey: persistent variables,
 * which are mirrored to PersistedVariableStore under the active property code, and instance
 * variables, which live only in memory. Variables are made by createPersistentVariable or
 * createInstanceVariable, or found-or-made by declare and getOrCreateVariable, and every map
 * access runs under `lock`. Lookups check the instance map before the persistent one. Both
 * VariableContexts send changes to onVariableSet, which publishes them to the update streams.
 * Names that have no variable can be read from a separate key-value store that
 * storeUnusedVariables fills, and loadVariablesFromDisk rebuilds persistent variables from
 * storage.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.monitor.JGOVariableScope
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.persistent.JGOPersistedVariable
import com.calreren.sdk.persistent.JGOPersistedVariableSpec
import com.calreren.sdk.persistent.KeyValueStore
import com.calreren.sdk.persistent.PersistedVariableStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.withLock
import java.io.Serializable
import com.calreren.sdk.monitor.CurrentTimeProvider as createCoroutineProvider
import property.PropertyCode

class JGOVariableRepository(
    private val variableDatabase: PersistedVariableStore,
    private val unusedVariableDatabase: KeyValueStore<JGOValueModel>,
    val timeSource: Clock,
    val context: TypeConverter,
    private val logger: JGOLogger,
    threads: DispatcherProvider,
    val propertyManager: JGOPropertyManager
) {

    /**
     * A single LoggerContext serves as the nodeContext of both variable contexts below.
     */
    val scopeTracker = LoggerContext(logger, context)

    /**
     * This is the context for persistent variables: it carries variableDatabase as persistence,
     * and onChanged routes every change to onVariableSet.
     */
    private val variableContext = Variable.VariableContext(
        provider = createCoroutineProvider(this, timeSource),
        timeSource = timeSource,
        typeConverter = context,
        persistence = variableDatabase,
        nodeContext = scopeTracker,
        onChanged = ::onVariableSet
    )
    /**
     * This context matches variableContext but has persistence = null, so instance variables built
     * on it get no store; their changes still reach onVariableSet.
     */
    private val instanceVariableContext = Variable.VariableContext(
        provider = createCoroutineProvider(this, timeSource),
        timeSource = timeSource,
        typeConverter = context,
        persistence = null,
        nodeContext = scopeTracker,
        onChanged = ::onVariableSet
    )

    /**
     * Read and written only under lock; put on an existing key replaces the old variable.
     */
    private var persistentVariables = mutableMapOf<VariableKey, Variable<*>>()
    /**
     * Duplicate keys are rejected by createInstanceVariable, and only reset() empties this map.
     */
    private val instanceVariables = mutableMapOf<VariableKey, Variable<*>>()
    val lock = threads.getLifecycle()

    /** The persistent and the instance variables; boxes observe them (read under lock). */
    val globalMonitors: Map<VariableKey, Variable<*>> get() = persistentVariables
    val sceneMonitors: Map<VariableKey, Variable<*>> get() = instanceVariables

    /**
     * Runs [action] on this repository while holding its lock, so no write interleaves with it.
     */
    fun <T> withLock(action: JGOVariableRepository.() -> T): T = lock.withLock { action() }

    /**
     * Fed by onVariableSet with every changed variable, whatever its source.
     */
    val variableUpdates = ObservableSubject<Variable<*>>()
    /**
     * Receives only variables whose source is ENV, in addition to variableUpdates.
     */
    val environmentVariableUpdates = ObservableSubject<Variable<*>>()

    /**
     * Makes a persistent ENV variable with no scope, keyed by VariableKey.envVariable(name).
     */
    fun createEnvironmentVariable(
        name: String,
        valueType: JGOVariableValueType<*>,
        value: Serializable?,
        enabled: Boolean
    ): Variable<*> {

        // The type is widened to Any? so that any Serializable value fits; a value of the wrong
        // kind is not caught here.
        @Suppress("UNCHECKED_CAST")
        return createPersistentVariable(
            name = name,
            valueType = valueType as JGOVariableValueType<Any?>,
            source = JGOVariableSource.ENV,
            key = VariableKey.envVariable(name),
            scope = null,
            value = value,
            enabled = enabled
        )
    }

    fun <T : Any?> createPersistentVariable(
        name: String,
        source: JGOVariableSource,
        valueType: JGOVariableValueType<T>,
        key: VariableKey,
        scope: JGOVariableScope?,
        value: T,
        enabled: Boolean,
    ): Variable<T> {
        // The code is read once, so the in-memory variable and its stored record get the same
        // property code.
        val propertyCode = propertyManager.activePropertyCode

        val variable = Variable(
            name = name,
            source = source,
            type = valueType,
            scope = scope,
            key = key,
            value = value,
            context = variableContext,
            property = propertyCode,
            enabled = enabled
        )

        // Only the map insert is locked; a variable with the same key is replaced, and the
        // replacement is logged.
        lock.withLock {
            val existing = persistentVariables.put(variable.key, variable)
            if (existing != null) {
                logger.logVerbose(TAG) {
                    "Variable instance replaced: ${variable.key}"
                }
            }
        }

        // The store write runs after the lock is released; it saves evaluateDefault() and the new
        // variable's two times.
        variableDatabase.storePersistedVariable(
            propertyCode = propertyCode,
            key = key,
            persistentVariable = JGOPersistedVariable(
                spec = JGOPersistedVariableSpec(
                    name = variable.name,
                    source = variable.source,
                    type = variable.type.name,
                    scope = variable.scope
                ),
                lastValue = JGOValueModel(variable.evaluateDefault()),
                lastRequestedTime = variable.lastChanged,
                lastUpdatedTime = variable.lastUpdated
            ),
        )

        return variable
    }

    /**
     * Instance variables always have source ENV, no scope, enabled = false and the non-persisting
     * context.
     */
    fun createInstanceVariable(
        name: String,
        valueType: JGOVariableValueType<*>,
        value: Any?,
    ): Variable<*> {
        val variable = Variable(
            name = name,
            source = JGOVariableSource.ENV,
            type = valueType,
            scope = null,
            key = VariableKey.envVariable(name),
            value = value,
            context = instanceVariableContext,
            property = propertyManager.activePropertyCode,
            enabled = false
        )
        val key = variable.key
        // The check and the insert share one locked block, so calling createInstanceVariable("x",
        // …) twice makes the second call throw "Duplicate instance variable: x" while the map
        // keeps the first variable.
        lock.withLock {
            instanceVariables.let {
                val e = it.containsKey(key)
                if (e) {
                    throw IllegalStateException("Duplicate instance variable: $name")
                }
                it[key] = variable
            }
        }
        return variable
    }

    /**
     * The env variable of that name, created on first use: persistent, or when persists is false
     * an instance variable (kept in memory only). The source is not used for env variables.
     */
    fun declare(name: String, valueType: JGOVariableValueType<*>, source: JGOVariableSource?, persists: Boolean): Variable<*> =
        lock.withLock {
            // If a variable already exists it is returned whatever persists or valueType say; new
            // ones start with value null, and persistent ones start enabled.
            findVariable(VariableKey.envVariable(name))
                ?: if (persists) createEnvironmentVariable(name, valueType, null, true) else createInstanceVariable(name, valueType, null)
        }

    fun getVariable(varName: String): Variable<*>? {
        // Blank names such as "" or "  " give null without a lookup.
        return if (varName.isBlank()) {
            null
        } else {
            findVariable(VariableKey.envVariable(varName))
        }
    }

    fun <T> getOrCreateVariable(
        varName: String,
        valueType: JGOVariableValueType<T>,
        value: T,
        enabled: Boolean
    ): Variable<*> {
        // Find and create run in one locked block; an existing variable is returned as is,
        // ignoring value and enabled, and a non-null value that is not Serializable fails the
        // cast.
        return lock.withLock {
            findVariable(VariableKey.envVariable(varName)) ?: createEnvironmentVariable(
                name = varName,
                valueType = valueType,
                value = value as Serializable?,
                enabled = enabled
            )
        }
    }

    fun getValue(name: String): Any? {
        if (name.isBlank()) return null
        // The key is built with source SERVER, unlike getVariable's env key, and blank names give
        // null.
        val variableKey = VariableKey.create(name, JGOVariableSource.SERVER)

        // The let block always returns, so run is reached only when no variable matches; the
        // result then comes from the unused-value store for that name.
        findVariable(variableKey)?.let {
            return it.evaluateDefault()
        } ?: run {
            return getUnusedVariableModel(name)?.value
        }
    }

    fun getUnusedVariableModel(name: String?): JGOValueModel? {
        // Only null or "" are rejected here; a blank name such as " " still queries the store.
        if (name.isNullOrEmpty()) {
            return null
        }
        return unusedVariableDatabase.getValue(
            propertyManager.activePropertyCode,
            name
        )
    }

    /**
     * Replaces in-memory persistent variables with the ones stored for the active property code.
     */
    fun loadVariablesFromDisk() {
        val propertyCode = propertyManager.activePropertyCode
        val persisted = variableDatabase.getVariables(propertyCode)
        // The map is built outside the lock: each stored type name is resolved with getType(), and
        // the last value is converted to that type through variableContext.
        val newPersisted: Map<VariableKey, Variable<*>> = persisted.map { (key, lastVariableState) ->
            val spec = lastVariableState.spec
            @Suppress("UNCHECKED_CAST")
            val type = spec.type.getType() as JGOVariableValueType<Any?>
            key to Variable(
                name = spec.name,
                source = spec.source,
                type = type,
                scope = lastVariableState.spec.scope,
                key = key,
                value = type.convertValue(
                    any = lastVariableState.lastValue.value,
                    context = variableContext
                ),
                context = variableContext,
                lastChanged = lastVariableState.lastRequestedTime,
                lastUpdated = lastVariableState.lastUpdatedTime,
                property = propertyCode,
            )
        }.toMap()

        // When nothing is stored, the lock is not taken; otherwise stored keys replace any
        // same-key entries, and variables whose keys are not stored stay.
        if (newPersisted.isNotEmpty()) {
            lock.withLock {
                newPersisted.forEach { (k, variable) ->
                    val e = persistentVariables.put(k, variable)
                    if (e != null) {
                        logger.logVerbose(TAG) {
                            "Variable instance replaced: ${variable.key}"
                        }
                    }
                }
            }
        }
    }

    /**
     * Entries may map to null, and the whole map goes to one putAll under the active property
     * code; the two clock reads only time that write for the log.
     */
    fun storeUnusedVariables(unusedVariableUpdates: Map<String, JGOValueModel?>) {
        if (unusedVariableUpdates.isEmpty()) return
        val time = timeSource.currentTimeMillis()
        unusedVariableDatabase.putAll(
            propertyManager.activePropertyCode,
            unusedVariableUpdates
        )
        logger.logVerbose(TAG) { "Storing ${unusedVariableUpdates.size} unused variables took ${timeSource.currentTimeMillis() - time}ms" }
    }

    fun findVariable(key: VariableKey): Variable<*>? {
        // The instance map wins, matching `variables`, where instance entries hide persistent
        // ones.
        return lock.withLock { instanceVariables[key] ?: persistentVariables[key] }
    }

    /** Every variable by key; an instance variable hides a persistent one with the same key. */
    val variables: Map<VariableKey, Variable<*>>
        get() = lock.withLock { persistentVariables + instanceVariables }

    /**
     * Drops the persistent variables, which initialize() creates again (populateVariables, then the
     * stored ones); instance variables are made once by their owners' constructors, so they stay.
     */
    fun clearVariables() {
        lock.withLock { persistentVariables.clear() }
    }

    /** Drops every variable, persistent and instance alike. */
    fun reset() {
        lock.withLock {
            persistentVariables.clear()
            instanceVariables.clear()
        }
    }

    // Every update is published; environment variables also go to their own stream.
    fun onVariableSet(variable: Variable<*>) {
        variableUpdates.publish(data = variable)
        if (variable.source == JGOVariableSource.ENV) {
            environmentVariableUpdates.publish(data = variable)
        }
    }

    companion object {
        private const val TAG = "JGOVariableRepository"
    }
}

/**
 * Stores a variable's spec, last value and both times for the property.
 */
private fun PersistedVariableStore.storePersistedVariable(
    propertyCode: PropertyCode,
    key: VariableKey,
    persistentVariable: JGOPersistedVariable
) {
    // Four separate writes to the store for the same key, in this order.
    putVariableSpec(propertyCode, key, persistentVariable.spec)
    putVariableValue(propertyCode, key, persistentVariable.lastValue)
    setVariableTimestamp(propertyCode, key, persistentVariable.lastRequestedTime)
    setVariableExpiry(propertyCode, key, persistentVariable.lastUpdatedTime)
}
