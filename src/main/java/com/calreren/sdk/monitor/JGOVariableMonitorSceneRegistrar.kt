/*
 * Registers each of a scene's variables with the monitor, pairing the variable's monitor
 * counterpart with the scene variable itself. Server variables are always registered. Content
 * variables are registered only when the scene has a content id. Any other source is skipped. The
 * scene remover applies the same source rules when it removes observers.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.box.JGOScene

internal class JGOVariableMonitorSceneRegistrar(
    private val monitor: JGOVariableMonitor
) : (JGOScene) -> Unit {
    public override fun invoke(scene: JGOScene) {
        scene.variables.values.forEach { sceneVar ->
            val monitorVar = sceneVar.monitor
            when (monitorVar.source) {
                JGOVariableSource.CONTENT -> {
                    if (scene.contentId != null) {
                        monitor.registerVariable(monitorVar, sceneVar)
                    }
                }
                JGOVariableSource.SERVER -> {
                    monitor.registerVariable(monitorVar, sceneVar)
                }
                else -> {
                    // no-op
                }
            }
        }
    }
}
