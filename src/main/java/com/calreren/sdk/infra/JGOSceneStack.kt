package com.calreren.sdk.infra

import com.calreren.sdk.box.JGOScene

/**
 * A unique identifier for the saved instance state
 */
fun JGOScene.instanceStateKey(id: String?): String? {
    // Rules for this string:
    //  - Needs to be a map key
    //  - Needs to be unique among all active scenes
    //  - Include parents (e.g. keyboard popups)
    //
    // Formatting should be readable as a bonus
    val parts = sequence<String?> {
        // Include hosts come first, outermost first, so a nested scene gets a key like
        // "outer:inner:field".
        yieldIncludeIds(this@instanceStateKey)
        yield(id)
    }

    // One blank part at any depth means no key, so no state is saved.
    if (parts.any { it.isNullOrBlank() }) {
        // Only return a key when every part is non blank
        return null
    }

    return parts.joinToString(separator = ":")
}

/**
 * Navigation helper for the current [JGOSceneStackItem]
 */
internal fun BoxRuntime.getTopItem(): JGOSceneStackItem? = sceneStack.lastOrNull()

// Yields the ids of the include boxes hosting the scene, outermost first
internal suspend fun SequenceScope<String?>.yieldIncludeIds(scene: JGOScene?) {
    // The recursion stops at a scene with no include box.
    if (scene == null) return
    val includeBox = scene.includeBox ?: return
    yieldIncludeIds(includeBox.params.scene)
    yield(includeBox.boxId)
}
