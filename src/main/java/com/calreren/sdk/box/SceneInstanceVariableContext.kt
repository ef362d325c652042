/*
 * Serves as a scene variable's change callback: it first passes the change to the repository's
 * onVariableSet, then saves the current value and lastUpdated under this name in the scene stack.
 */
package com.calreren.sdk.box

import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.network.models.JGOValueModel

internal class SceneInstanceVariableContext(
    private val repository: JGOVariableRepository,
    private val scene: JGOScene,
    private val name: String
) : (Variable<*>) -> Unit {

    override fun invoke(variable: Variable<*>) {
        repository.onVariableSet(variable)
        scene.context.sceneStack.setSceneVariable(
            scene = scene,
            name = name,
            state = JGOVariableState(
                value = JGOValueModel(variable.evaluateDefault()),
                lastUpdated = variable.lastUpdated
            )
        )
    }
}
