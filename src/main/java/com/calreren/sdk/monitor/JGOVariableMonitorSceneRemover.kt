/*
 * Removes each of a scene's variables as an observer of its monitor counterpart. The source rules
 * match the scene registrar: server variables are always removed, content variables only when the
 * scene has a content id, and other sources never. Both classes must keep the same rules in step.
 * If a rule changes in one and not the other, an observer that was registered would never be
 * removed.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.box.JGOScene

internal class JGOVariableMonitorSceneRemover(
    private val monitor: JGOVariableMonitor
) : (JGOScene) -> Unit {
    public override fun invoke(scene: JGOScene) {
        scene.variables.values.forEach { sceneVar ->
            val monitorVar = sceneVar.monitor
            when (monitorVar.source) {
                JGOVariableSource.CONTENT -> {
                    if (scene.contentId != null) {
                        monitor.removeObserver(
                            monitorVar = monitorVar,
                            observer = sceneVar
                        )
                    }
                }
                JGOVariableSource.SERVER -> {
                    monitor.removeObserver(
                        monitorVar = monitorVar,
                        observer = sceneVar
                    )
                }
                else -> {
                    // no-op
                }
            }
        }
    }
}
