/*
 * Exposes a video element as box attributes. Source, autoplay, loop, gravity and controls are
 * bound to the JGOVideoBoxModel spec, volume is computed from a fixed expression, and playing and
 * currentTime exist only at runtime. findAttribute routes keys to these fields before deferring to
 * JGOBox. The playback pair is copied into a JGOVideoBoxState and back so that it survives
 * instance state saving.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.ParsedAttributeValue
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.network.models.JGOVideoBoxModel
import com.calreren.sdk.ui.VideoContainer
import com.calreren.sdk.ui.VideoView
import com.calreren.sdk.ui.View2

class VideoBox(params: JGOBox.Parameters<JGOVideoBoxModel>) : JGOBox(params), VideoContainer {
    /**
     * A null default means the box has no source until the spec supplies one.
     */
    val source = bindAttribute(
        model = params.spec.source,
        key = VIDEOBOX_VIDEO_SOURCE,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )
    val autoplay = bindAttribute(
        model = params.spec.autoplay,
        key = VIDEOBOX_VIDEO_AUTOPLAY,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = false
    )
    val loop = bindAttribute(
        model = params.spec.loop,
        key = BOX_LOOP,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = false
    )
    /**
     * Falls back to "contain" when the spec gives no gravity.
     */
    val gravity = bindAttribute(
        model = params.spec.gravity,
        key = VIDEOBOX_VIDEO_GRAVITY,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = "contain"
    )
    val controls = bindAttribute(
        model = params.spec.controls,
        key = VIDEOBOX_VIDEO_CONTROLS,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = false
    )

    companion object {
        // A double type bounded by 0.0 and 1.0; volume takes its starting value from this type's
        // default.
        val VOLUME_TYPE = JGONodeAttributeValueType.doubleWithinRange(0.0, 1.0, 1.0)
    }
    /**
     * Unlike the bound attributes, volume ignores the spec. Its evaluator is a fixed expression
     * that yields 1 when env.vars.audioEnabled holds and 0 otherwise, so audio is either at full
     * level or muted.
     */
    val volume = JGONodeAttribute(
        node = this,
        key = VIDEOBOX_VIDEO_VOLUME,
        valueType = VOLUME_TYPE,
        evaluator = ParsedAttributeValue<Double, JGOBox>(
            "^this.env.vars.audioEnabled ? 1 : 0",
            PositionValue.BuiltinValue,
            params.scene.context.expressionParser
        ),
        value = VOLUME_TYPE.defaultValue()
    )

    /**
     * Unbound attributes have no spec value; they change only at runtime and through
     * restoreInstanceState.
     */
    val playing = createUnboundAttribute(
        key = VIDEOBOX_VIDEO_PLAYING,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = false
    )
    val currentTime = createUnboundAttribute(
        key = VIDEOBOX_VIDEO_CURRENT_TIME,
        type = JGONodeAttributeValueType.UIntType,
        defaultValue = 0
    )

    override fun findAttribute(attrKey: JGONodeAttributeKey) = when (attrKey) {
        VIDEOBOX_VIDEO_SOURCE -> source
        VIDEOBOX_VIDEO_AUTOPLAY -> autoplay
        // Loop is looked up under the shared BOX_LOOP key rather than a video-specific one.
        BOX_LOOP -> loop
        VIDEOBOX_VIDEO_GRAVITY -> gravity
        VIDEOBOX_VIDEO_CONTROLS -> controls
        VIDEOBOX_VIDEO_VOLUME -> volume
        VIDEOBOX_VIDEO_CURRENT_TIME -> currentTime
        VIDEOBOX_VIDEO_PLAYING -> playing
        else -> super.findAttribute(attrKey)
    }

    override fun createInstanceState(): JGOBoxInstanceState {
        return JGOVideoBoxState(
            playing = playing.value,
            currentTime = currentTime.value
        )
    }

    /**
     * A null state, or a state of another type, leaves both attributes untouched.
     */
    override fun restoreInstanceState(state: JGOBoxInstanceState?) {
        (state as? JGOVideoBoxState)?.let {
            this.currentTime.value = it.currentTime
            this.playing.value = it.playing
        }
    }

    fun render(view: View2) {
        // Smart cast: any other View2 throws ClassCastException here, before bindView runs.
        view as VideoView
        bindView(view)
    }
}
