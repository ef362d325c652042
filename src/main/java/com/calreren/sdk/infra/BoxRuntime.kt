/*
 * Declares the contract for running boxes against scene targets and for reading and changing the
 * runtime's scene stack, scene variables and box states. It adds a helper that runs a box at index
 * 0 and an extension that reads the top of the stack.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOBoxInstanceState
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOVariableState
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.box.params.SceneTarget

interface BoxRuntime {
    suspend fun runBoxes(boxes: List<SceneTarget>, context: SdkContext, causeType: JGOCauseType)

    suspend fun runBox(target: SceneTarget, sdk: SdkContext, cause: JGOCauseType, box: JGOBox?, index: Int = 0)

    suspend fun runBoxAction(sdk: SdkContext, box: JGOBox?, cause: JGOCauseType)

    /**
     * The last element is the top of the stack, which is the element topItem reads.
     */
    val sceneStack: List<JGOSceneStackItem>
    val sceneStackSize: Int

    fun setSceneVariable(scene: JGOScene, name: String, state: JGOVariableState)
    fun setBoxState(box: JGOBox, state: JGOBoxInstanceState)

    object BoxRuntimeDefaults {
        // Runs the box with the default index 0
        @JvmStatic
        suspend fun runBox(
            self: BoxRuntime,
            target: SceneData,
            sdk: SdkContext,
            cause: JGOCauseType,
            box: JGOBox,
        ) = self.runBox(target, sdk, cause, box, 0)
    }
}

/** The scene on top of the stack, or null when the stack is empty. */
val BoxRuntime.topItem: JGOSceneStackItem?
    get() = sceneStack.lastOrNull()
