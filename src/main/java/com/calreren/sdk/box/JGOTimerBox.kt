/*
 * Runs a repeating timer for a box. schedule() reads the bound duration (in seconds) and repeat
 * attributes, then launches one coroutine under a dedicated job. That coroutine delays, waits on
 * the scene's interaction state, and enqueues the timer action on each firing. Any change to
 * either attribute or to child visibility calls schedule() again, which cancels the running loop
 * first, so only the latest settings drive the timer. destroy() cancels the job itself, and
 * schedule() does nothing once the box is destroyed or not visible in the tree.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.ValueTypeWrapper
import com.calreren.sdk.network.models.JGOTimerBoxModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.isActive
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * [JGOTimerBox] implements the Timer Box.
 * [JGOTimerBox] parses a [duration] and a [repeat] attribute value, and triggers an
 * action on time-out.
 */
class JGOTimerBox(params: JGOBox.Parameters<JGOTimerBoxModel>) : JGOModelBox<JGOTimerBoxModel>(params) {
    private val duration = bindDefaultAttribute(
        params.spec.duration,
        JGONodeAttributeKey.TIMERBOX_DURATION,
        durationSpec,
    )
    private val repeat = bindAttribute(
        params.spec.repeat,
        JGONodeAttributeKey.TIMERBOX_REPEAT,
        repeatSpec,
        1,
    )

    /**
     * May be null; the loop then still runs and counts firings but enqueues nothing.
     */
    val handler = ActionParams.fromModel(this, params.spec.action, JGOCauseType.CT_TIMER_FIRED)

    /**
     * Parent of every timer coroutine: its children are cancelled on each reschedule, and the job
     * itself is cancelled only in destroy.
     */
    private val job = Job(params.scene.scope)

    fun schedule() {
        // Cancels any loop launched earlier, so repeated calls never stack timers; hiding or
        // destroying the box therefore stops it before the early return.
        job.cancelChildren()
        if (destroyed || !isVisibleInTree()) {
            return
        }

        // Negative seconds clamp to zero, so -2.0 fires with no delay, while 1.5 becomes a 1.5
        // second wait.
        val duration = this.duration.value.coerceAtLeast(0.0).toDuration(DurationUnit.SECONDS)
        val repeat = this.repeat.value

        val dispatcher = params.scene.services.executor
        params.scene.services.logger.verbose("JGOTimerBox", null) { "scheduled; box=$this, duration=$duration, repeat=$repeat, handler=$handler" }
        dispatcher.launchInBackground(dispatcher.foregroundDispatcher + job) {
            // Counting restarts at zero on every schedule(), so with repeat 3 a reschedule allows
            // up to three more firings.
            var repeatCount = 0
            // A repeat value of 0 keeps the timer firing for as long as the coroutine is active.
            while (coroutineContext.isActive && repeat == 0 || repeatCount < repeat) {
                delay(duration)
                // Suspends until the interaction state flow emits true (or completes); a delay
                // that ends while the state is false waits here before firing.
                params.scene.services.interactionState.state.takeWhile { !it }.collect()
                // Re-checked after both waits because the box may have been destroyed or hidden
                // meanwhile.
                if (destroyed || !isVisibleInTree()) break

                params.scene.services.logger.verbose("JGOTimerBox", null) { "fired; box=$this, repeatCount=$repeatCount, handler=$handler" }
                handler?.let { params.scene.services.actionQueue.enqueueItem(it) }
                repeatCount++
            }
        }
    }

    override fun destroy() {
        if (destroyed) {
            return
        }
        job.cancel()
        params.scene.services.logger.verbose("JGOTimerBox", null) { "stopped; box=$this" }

        super.destroy()
    }

    override fun findAttribute(attrKey: JGONodeAttributeKey) = when (attrKey) {
        JGONodeAttributeKey.TIMERBOX_DURATION -> duration
        JGONodeAttributeKey.TIMERBOX_REPEAT -> repeat
        else -> super.findAttribute(attrKey)
    }

    /**
     * Duration or repeat changes restart the timer with the new values and a fresh repeat count.
     */
    override fun invalidateAttribute(key: JGONodeAttributeKey, appearance: Boolean) {
        when (key) {
            JGONodeAttributeKey.TIMERBOX_DURATION,
            JGONodeAttributeKey.TIMERBOX_REPEAT -> schedule()
            else -> super.invalidateAttribute(key, appearance)
        }
    }

    override fun invalidateChildVisibility() {
        schedule()
        super.invalidateChildVisibility()
    }

    companion object {
        private val durationSpec = ValueTypeWrapper(JGONodeAttributeValueType.FINITE_DOUBLE_TYPE, 10.0)
        private val repeatSpec = JGONodeAttributeValueType.UINT_TYPE
    }
}
