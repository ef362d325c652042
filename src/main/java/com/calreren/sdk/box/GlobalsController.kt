/*
 * Persists global variables in a key-value store and mirrors them into SceneGlobals as VariableBox
 * instances: construction loads what the store already holds, and updateValues replaces the stored
 * and live copies together under the lifecycle lock.
 */
package com.calreren.sdk.box

import com.calreren.sdk.persistent.KeyValueDatabase
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.withLock
import app.expression.ExpressionParser
import app.expression.ExpressionService
import app.serialization.ReadOnlyMap

class GlobalsController(
    threads: DispatcherProvider,
    private val globalsDatabase: KeyValueDatabase,
    private val nodeContext: LoggerContext,
    expressionParser: ExpressionService,
    private val sceneGlobals: SceneGlobals
) {
    private val expressionParser: ExpressionParser = expressionParser
    private val lock: Lockable = threads.lifecycle

    init {
        // Keys whose stored model reads as null are skipped instead of yielding a variable.
        val variables = globalsDatabase.keys().mapNotNull { key ->
            val model = globalsDatabase.read(key) as JGOValueModel?
            model?.let { key to VariableBox(it, nodeContext, expressionParser) }
        }.toMap()
        if (variables.isNotEmpty()) {
            sceneGlobals.setVariables(variables)
        }
    }

    internal fun updateValues(newValues: ReadOnlyMap) {
        lock.withLock {
            // Clearing first makes this a full replacement: with newValues empty, every stored and
            // live global is dropped, whereas init leaves SceneGlobals untouched when the store is
            // empty.
            globalsDatabase.clear()
            val dbValues = newValues.mapValues { (_, value) ->
                JGOValueModel(value)
            }
            globalsDatabase.putAll(dbValues)

            val variables = newValues.mapValues { (_, value) ->
                val model = JGOValueModel(value)
                VariableBox(model, nodeContext, expressionParser)
            }
            sceneGlobals.setVariables(variables)
        }
    }
}
