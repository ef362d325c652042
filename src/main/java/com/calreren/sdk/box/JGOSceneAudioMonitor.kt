/*
 * Keeps one `JGOSceneAudioPlayer` per scene, from the scene's `sceneLoaded` event until its
 * `sceneRemoved` event. Each player subscribes through the scene's own subscription list, so those
 * subscriptions end when the scene cancels them. Removal and showing act on the player's sound
 * handle under the player's mutex, the same lock the player's volume callback takes.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.ContextProvider
import com.calreren.sdk.infra.SceneEvents
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.withLock

class JGOSceneAudioMonitor(
    sceneLifecycleMonitor: SceneEvents,
    lifecycleEvents: AppCycleObservable,
    audio: JGOAudio,
    soundPoolFactory: ContextProvider,
    threads: DispatcherProvider,
) {
    val playersByScene = mutableMapOf<JGOScene, JGOSceneAudioPlayer>()

    init {
        sceneLifecycleMonitor.sceneLoaded.observe2 { scene ->
            playersByScene[scene] = JGOSceneAudioPlayer(
                lifecycleEvents = lifecycleEvents,
                audio = audio,
                soundPoolFactory = soundPoolFactory,
                threads = threads,
                subscriptions = scene.subscriptions
            )
        }

        // Marks the player destroyed before releasing the handle, both under the lock.
        sceneLifecycleMonitor.sceneRemoved.observe2 { scene ->
            playersByScene.remove(scene)?.let { player ->
                player.mutex.withLock {
                    player.destroyed = true
                    player.soundHandle?.destroy()
                    player.soundHandle = null
                }
            }
        }

        // Stops the current sound; a scene that has no player left is ignored.
        sceneLifecycleMonitor.sceneShown.observe2 { scene ->
            playersByScene[scene]?.let { player ->
                player.mutex.withLock {
                    player.soundHandle?.stop()
                }
            }
        }
    }
}
