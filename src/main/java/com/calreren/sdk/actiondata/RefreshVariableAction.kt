/*
 * Marks each named variable stale and queues it on the variable monitor for refresh, keyed by the
 * current scene's content id when the scene has one.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.actiondata.asStringList
import com.calreren.sdk.monitor.isForeground

public class RefreshVariableAction(private val params: ActionParams) : Action {

    override suspend fun execute(context: ActionContext) {
        // Needs a current scene; the !! throws if there is none.
        val scene: JGOScene = context.sceneRoot.currentScene!!
        val monitor = context.variableMonitor
        for (variableName in variableNames) {
            // Checked for each name, so while the app is in the background no variable is queued.
            if (variableName.isNotEmpty() && monitor.appLifecycle.isForeground) { // need to be in the foreground
                val contentId = scene.contentId
                val key = if (contentId != null) { // support refreshing by CID
                    VariableKey.contentKey(variableName, contentId)
                } else {
                    variableName
                }
                // Names with no holder on the monitor are skipped without error.
                monitor.getVariableHolder(key)?.let {
                    it.variable.stale = true
                    monitor.addToQueue(it)
                }
            }
        }
    }

    /**
     * Recomputed on every access, including toString: each attribute is read as a string list and
     * blank names are dropped, so tokens of count 3 contribute attributes 0 and 1.
     */
    val variableNames: List<String>
        get() {
            val lst = mutableListOf<String>()
            for (idx in 0 until params.model.tokens.count() - 1) {
                val value = params.resolveAttribute(idx)
                for (name in value.asStringList()) {
                    if (name.isNotBlank()) {
                        lst.add(name)
                    }
                }
            }
            return lst
        }

    override fun toString(): String = "REFRESH_VARIABLE>varName=${variableNames.joinToString(",")}"
}
