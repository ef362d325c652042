package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOButtonBox
import com.calreren.sdk.box.JGOPullToRefreshBox
import com.calreren.sdk.box.JGOShakeBox
import com.calreren.sdk.box.JGOSwipeBox
import com.calreren.sdk.box.JGOTimerBox
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.parsers.JGOExpressionContext
import java.util.concurrent.CancellationException

/**
 * Invoke(<properly-resolved-string-key>)
 * - Runs the selected box's event handler(s) in place of creating and running a new/recursive event.
 * - Visual box types are run the same as if pressed, running their press and "after press" actions,
 *   and running any confirmation dialog they may present if applicable.
 * - Non-visual box types are run the same as if their events were executed, i.e., the handler for
 *   Shake/Pull/Timer/Swipe boxes is run.
 * - Swipe boxes will execute the swipe-left action if it exists, and the swipe-right action
 *   otherwise.
 * - When a visual box's press handler includes "invoke", the target is invoked immediately after
 *   the press action, not after the "after press" action.
 * - If the target is not found, this is a no-op.
 */
internal class JGOADInvokeHandler(
    val params: ActionParams
) : Action {

    private suspend fun performSuspend(context: ActionContext) {
        val target = params.resolveAttribute(0).asBox()
        context.logger.debug("JGOADInvoke") { "Invoke called with target $target" }

        // Seeding with the calling box's own key stops a box that invokes itself on the first
        // step.
        val stack = mutableSetOf(invokeKey(params.box))
        recursiveInvoke(context, target, stack)
    }

    private suspend fun getInvokeHandlers(
        context: ActionContext,
        box: JGOBox
    ): List<ActionParams> =
        if (box.boxType.isVisual) {
            if (box.isPressable()) {
                arrayListOf<ActionParams>().also {
                    // Without a press handler nothing runs, not even the after-press handler, and
                    // no dialog is shown.
                    box.press?.let { h -> it.add(h) } ?: return@also
                    box.afterPress?.let { h -> it.add(h) }

                    // this returns immediately if null
                    val dialog = box.pressConfirmationDialog() ?: return@also

                    // Declining or cancelling the dialog drops both handlers, so neither runs.
                    try {
                        if (!context.dialogs.await(dialog)) {
                            it.clear()
                        }
                    } catch (ignored: CancellationException) {
                        it.clear()
                    }
                }
            } else {
                emptyList()
            }
        } else if (box.isVisible(JGOExpressionContext.EMPTY)) {
            // These casts rely on boxType matching the box's concrete class.
            when (box.boxType) {
                JGOBoxType.PULL -> (box as JGOPullToRefreshBox).pullToRefreshAction?.let { listOf(it) }
                JGOBoxType.SHAKE -> (box as JGOShakeBox).shakeAction?.let { listOf(it) }
                JGOBoxType.TIMER -> (box as JGOTimerBox).handler?.let { listOf(it) }
                JGOBoxType.HW_BTN -> (box as JGOButtonBox).buttonPressAction?.let { listOf(it) }
                JGOBoxType.SWIPE -> (box as JGOSwipeBox).run {
                    // When both are set, the swipe-left action wins.
                    swipeLeftAction ?: swipeRightAction
                }?.let { listOf(it) }
                else -> emptyList()
            } ?: emptyList()
        } else {
            emptyList()
        }

    private suspend fun recursiveInvoke(
        context: ActionContext,
        box: JGOBox?,
        stack: MutableSet<String>
    ) {
        if (box == null) {
            context.logger.debug("JGOADInvoke") { "Target box is null" }
            return
        }

        // prevent stack overflow if the author invokes recursively
        if (!stack.add(invokeKey(box))) {
            val msg = "Stopping invoke recursion; already invoked with key ${invokeKey(box)}"
            context.logger.debug("JGOADInvoke") { msg }
            throw CancellationException(msg)
        }

        context.logger.debug("JGOADInvoke") { "Invoking $box..." }
        for (p in getInvokeHandlers(context, box)) {
            val a = context.actionParser.parse(p) ?: continue
            // Nested invokes are followed inline with the same key set, so later handlers wait
            // until the subtarget's handlers are done.
            if (a is JGOADInvokeHandler) {
                val subtarget = a.params.resolveAttribute(0).asBox()
                recursiveInvoke(context, subtarget, stack)
            } else {
                context.actionQueue.executeTypedAction(p.actionType, a)
            }
        }
    }

    override suspend fun execute(context: ActionContext) = performSuspend(context)

    override fun toString(): String {
        return "INVOKE > ${params.resolveAttribute(0).asBox()}"
    }

    companion object {
        /**
         * A box named "btn" in instance 7 of scene "g" gives "g.7.btn".
         */
        fun invokeKey(box: JGOBox): String = "${box.params.scene.templateId}.${box.params.scene.instanceId}.${box.name}"
    }
}
