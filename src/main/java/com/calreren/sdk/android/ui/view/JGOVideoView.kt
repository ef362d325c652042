/*
 * Wraps an ExoPlayer in a styled player view that plays one progressive media URI and decides when
 * to play from four inputs: the host lifecycle being started, the view being visible, the autoplay
 * flag and an explicit trigger. The lifecycle observer, the visibility callback and the property
 * setters each update one of these inputs and then call resumeIfAllowed, the one place that turns
 * playback on. When hiding or stopping pauses playback, wasPlayingBeforePause is set so the next
 * allowed resume restarts it. A once-a-second poll reports position changes through onSeek, and
 * player events feed onError and onIsPlayingChanged. The player is released when the view
 * detaches.
 */
package com.calreren.sdk.android.ui.view

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.calreren.sdk.R
import com.calreren.sdk.box.JGOImageGravity

class JGOVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StyledPlayerView(context, attrs, defStyleAttr) {

    /**
     * Set the first time the player actually plays; after that, autoplay alone no longer starts
     * playback in resumeIfAllowed.
     */
    private var hasPlayed = false
    /**
     * Marks a pause caused by hiding the view or stopping the host rather than by a request;
     * resumeIfAllowed uses it and then clears it.
     */
    private var wasPlayingBeforePause = false
    private var source: String? = null
    private var isStarted = false
    private var isVisible = false

    private val seekRunnable: Runnable =
        Runnable {
        // Position is reported in whole seconds
        val updatedTime = (player.currentPosition / 1000).toInt()
        lastSeekTime = updatedTime
        postDelayed(seekRunnable, 1000)
    }

    /**
     * Resolved during construction through the lifecycleOwner extension, which throws if neither
     * the view tree nor the context chain yields an owner.
     */
    private val lifecycle = lifecycleOwner.lifecycle
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            isStarted = true
            resumeIfAllowed()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            isStarted = false
            // Pauses only if playback is on, and records that so the next ON_START can resume it.
            if (player.playWhenReady) {
                wasPlayingBeforePause = true
                player.playWhenReady = false
            }
        }
    }

    var autoplay = false
        set(value) {
            field = value
            resumeIfAllowed()
        }

    /**
     * Setting true asks for playback; setting false pauses only when neither autoplay nor a
     * pending resume would keep the video running.
     */
    var playbackTriggered = false
        set(value) {
            field = value
            if (value) {
                resumeIfAllowed()
            } else if (player.playWhenReady &&
                autoplay == false &&
                wasPlayingBeforePause == false
            ) {
                player.playWhenReady = false
            }
        }

    /**
     * Whole seconds, and onSeek fires only on a change: positions of 2000 and 2999 ms both give 2
     * and report once, then 3000 ms reports 3.
     */
    private var lastSeekTime = 0
        set(value) {
            if (value != field) {
                field = value
                onSeek?.invoke(value)
            }
        }

    init {
        setPlayer(SimpleExoPlayer.Builder(context).build())
        player.addListener(
            object : Player.Listener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    playbackTriggered = false
                    onError?.invoke(error)
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // even if we're paused from navigating to another view, report it
                    // as if we're still playing
                    val isPlaying = (playbackState == Player.STATE_READY ||
                        playbackState == Player.STATE_BUFFERING) &&
                            (playWhenReady || wasPlayingBeforePause)

                    // Clearing the trigger at the end means resumeIfAllowed no longer counts the
                    // finished run as a request to play.
                    if (playbackState == Player.STATE_ENDED && playbackTriggered) {
                        playbackTriggered = false
                    }

                    onIsPlayingChanged?.invoke(isPlaying)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        hasPlayed = true
                    }
                }
            }
        )

        lifecycle.addObserver(lifecycleObserver)
        // Seeds the started state from the current lifecycle; isVisible stays false until
        // onVisibilityAggregated reports the view shown, so nothing plays before then.
        isStarted = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        isVisible = false

        setShowNextButton(false)
        setShowPreviousButton(false)
        setShowFastForwardButton(false)
        setShowRewindButton(false)
        setShowBuffering(SHOW_BUFFERING_WHEN_PLAYING)
        controllerShowTimeoutMs = 2000
        setBackgroundColor(Color.BLACK)

        // The !! throws if the controller layout has no view with this id.
        findViewById<View>(R.id.exo_settings)!!.visibility = View.GONE
        pollSeekTime()
    }

    /**
     * Each run posts the next one, so the single call from init keeps sampling the position once a
     * second.
     */
    fun pollSeekTime() {
        // Position is reported in whole seconds
        val updatedTime = (player.currentPosition / 1000).toInt()
        lastSeekTime = updatedTime
        postDelayed({ pollSeekTime() }, 1000)
    }

    fun resumeIfAllowed() {
        if (isStarted && isVisible) {
            // Parses as wasPlayingBeforePause || (autoplay && !hasPlayed) || playbackTriggered:
            // started, visible, autoplay on and never played gives play; once played, autoplay
            // alone gives nothing.
            if (wasPlayingBeforePause || autoplay && ! hasPlayed || playbackTriggered) {
                player.playWhenReady = true
            }
            // Cleared whenever the view is started and visible, even if the condition above did
            // not start playback.
            wasPlayingBeforePause = false
        }
    }

    override fun onDetachedFromWindow() {
        // The observer is removed before release so later lifecycle events no longer reach the
        // released player.
        lifecycle.removeObserver(lifecycleObserver)
        super.onDetachedFromWindow()
        player.release()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        this.isVisible = isVisible
        if (isVisible) {
            resumeIfAllowed()
        } else if (player.playWhenReady) {
            wasPlayingBeforePause = true
            player.playWhenReady = false
        }
    }

    fun setGravity(gravity: JGOImageGravity) {
        val (rmValue, playerValue) = when (gravity) {
            JGOImageGravity.COVER -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM to C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            JGOImageGravity.CONTAIN -> AspectRatioFrameLayout.RESIZE_MODE_FIT to C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            // NATURAL gets the same fit mode and scaling as CONTAIN.
            JGOImageGravity.NATURAL -> AspectRatioFrameLayout.RESIZE_MODE_FIT to C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            JGOImageGravity.STRETCH -> AspectRatioFrameLayout.RESIZE_MODE_FILL to C.VIDEO_SCALING_MODE_DEFAULT
        }
        resizeMode = rmValue
        player.videoScalingMode = playerValue
    }

    fun setSource(source: String) {
        removeCallbacks(seekRunnable)
        this.source = source
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.applicationInfo.name)
        )
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(source)))
        // Preparing only loads the media; playback begins once playWhenReady is set, for example
        // through resumeIfAllowed.
        player.setMediaSource(mediaSource)
        player.prepare()
    }

    override fun getPlayer(): SimpleExoPlayer {
        // The cast relies on init having installed a SimpleExoPlayer as the player.
        return super.getPlayer() as SimpleExoPlayer
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Clicks go to the video surface instead of this view; the !! throws if there is no
        // surface view.
        videoSurfaceView!!.setOnClickListener(l)
    }

    var onError: ((ExoPlaybackException) -> Unit)? = null
        set(value) {
            field = value
        }

    var onIsPlayingChanged: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    var onSeek: ((Int) -> Unit)? = null
        set(value) {
            field = value
        }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
