/*
 * Rebuilds the scene stack from its stored string form when the app starts, and empties it when
 * app data is cleared. The stored value is either a JSON array of stack items or an older
 * delimited text form. Both paths end in a single replace of the stack, done under the stack's
 * lock.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.withLock
import kotlinx.serialization.builtins.ListSerializer

/**
 * Restores the saved scene stack when the app starts and clears it together with the app data.
 */
class AppSceneStackListener(val stack: JGOAppSceneStack) : AppCycleAdapter() {
    override fun onAppStarted() {
        val serializedLegacy: String? = stack.store.getScenesStack()
        // A leading "[" selects the JSON array form; null, empty or any other text goes to the
        // delimited parser below.
        val scenes = if (serializedLegacy?.startsWith("[") == true) {
            JGOJsonSerialization.json.decodeFromString(
                ListSerializer(JGOSceneStackItem.serializer()),
                serializedLegacy,
            )
        } else {
            // Legacy format: "sceneId,contentId" entries separated by "::::"
            val sceneDataList = mutableListOf<SceneTarget>()
            if (!serializedLegacy.isNullOrEmpty()) {
                // Trailing empty pieces are dropped, so "s1,c1::::s2,[JGONULL]::::" yields two
                // entries, and the second has a null content id; an entry with no comma also gets
                // a null content id.
                val tokens = serializedLegacy.split(Regex("::::")).dropLastWhile { it.isEmpty() }
                for (token in tokens) {
                    val tokens2 = token.split(Regex(",")).dropLastWhile { it.isEmpty() }
                    var id: JGOContentId? = null
                    if (tokens2.size > 1 && tokens2[1] != "[JGONULL]") {
                        id = JGOContentId.fromStringOrNull(tokens2[1])
                    }
                    val sd = JGOSceneStackItem(JGOSceneId.createOrNull(tokens2[0]), id)
                    sceneDataList.add(sd)
                }
            }
            sceneDataList.map { JGOSceneStackItem(it) }
        }

        stack.lock.withLock {
            stack.updateStack(scenes)
        }
    }

    override fun onClearAppData() {
        stack.lock.withLock {
            stack.updateStack(listOf())
        }
    }
}
