/*
 * Wraps a Media3 MediaController bound to PlaybackService as one shared instance and mirrors the
 * player into a single PlayerUiState flow. connect builds the controller asynchronously; once it
 * arrives, the saved shuffle and repeat settings are pushed into it, a listener copies player
 * events into the state, and a 200 ms coroutine ticker polls position and enforces the A/B loop
 * and sleep timer. Queue methods keep queueTracks aligned with the controller's item list so that
 * currentTrack can map the current index back to a TrackEntity. Every state change replaces the
 * whole value through copy, and shuffle and repeat choices persist in SharedPreferences.
 */
package com.galtelio.musiclib.playback

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.galtelio.musiclib.data.db.TrackEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * App-facing wrapper around MediaController. Exposes a single reactive UI state.
 */
class PlayerController(private val context: Context) {

    companion object {
        /**
         * previous restarts the current track instead of going back once playback is past this
         * many milliseconds.
         */
        private const val RESTART_THRESHOLD_MS = 5_000L
        private const val KEY_SHUFFLE = "player_shuffle_enabled"
        private const val KEY_REPEAT = "player_repeat_mode"

        @Volatile private var instance: PlayerController? = null
        /**
         * Double-checked locking keeps one instance per process; it stores the application
         * context, never the caller's own context.
         */
        fun getInstance(context: Context): PlayerController =
            instance ?: synchronized(this) {
                instance ?: PlayerController(context.applicationContext).also { instance = it }
            }
    }

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, and the Main dispatcher runs
     * the ticker on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val prefs = context.applicationContext
        .getSharedPreferences("musiclib_prefs", Context.MODE_PRIVATE)

    /**
     * Persisted shuffle and repeat seed the state, so the UI shows them before connecting and
     * connect can apply them to the controller.
     */
    private val _uiState = MutableStateFlow(
        PlayerUiState(
            shuffleEnabled = prefs.getBoolean(KEY_SHUFFLE, false),
            repeatMode = prefs.getInt(KEY_REPEAT, Player.REPEAT_MODE_OFF)
        )
    )
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Null until the connection future completes and again after release; every transport call
     * returns or does nothing while null.
     */
    private var controller: MediaController? = null
    private var queueTracks: List<TrackEntity> = emptyList()
    private var positionJob: Job? = null
    /**
     * Set just before a sibling switch so the next item transition keeps the loop markers.
     */
    private var siblingSwitchPending = false

    fun connect() {
        // A repeated call is a no-op while connected or still connecting; release clears both
        // fields so connect can run again.
        if (controller != null || controllerFuture != null) return
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        controllerFuture = future
        // directExecutor runs this on whichever thread completes the future.
        future.addListener({
            controller = future.get()
            controller?.shuffleModeEnabled = _uiState.value.shuffleEnabled
            controller?.repeatMode = _uiState.value.repeatMode
            attachListener()
            startPositionTicker()
            _uiState.value = _uiState.value.copy(isConnected = true)
        }, MoreExecutors.directExecutor())
    }

    private var controllerFuture: ListenableFuture<MediaController>? = null

    fun release() {
        positionJob?.cancel()
        controller?.release()
        controller = null
        controllerFuture = null
    }

    private fun attachListener() {
        controller?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                _uiState.value = _uiState.value.copy(isPlaying = isPlaying)
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val trackId = mediaItem?.mediaId?.toLongOrNull()
                // After a sibling switch keep any active loop markers; otherwise (a skip, a new
                // queue) reset them.
                val isSiblingSwitch = siblingSwitchPending && mediaItem != null
                // Cleared on every transition, so the flag affects one transition only; a null
                // item resets the markers even when a switch is pending.
                siblingSwitchPending = false
                _uiState.value = _uiState.value.copy(
                    currentTrackId = trackId,
                    queueIndex = controller?.currentMediaItemIndex ?: -1,
                    durationMs = (controller?.duration ?: 0L).coerceAtLeast(0),
                    loopPointAMs = if (isSiblingSwitch) _uiState.value.loopPointAMs else null,
                    loopPointBMs = if (isSiblingSwitch) _uiState.value.loopPointBMs else null,
                    loopEnabled = if (isSiblingSwitch) _uiState.value.loopEnabled else false
                )
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                _uiState.value = _uiState.value.copy(shuffleEnabled = shuffleModeEnabled)
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                _uiState.value = _uiState.value.copy(repeatMode = repeatMode)
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                _uiState.value = _uiState.value.copy(playbackSpeed = playbackParameters.speed)
            }

            // Duration often becomes known only after the timeline updates, not at the item
            // transition.
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                _uiState.value = _uiState.value.copy(
                    durationMs = (controller?.duration ?: 0L).coerceAtLeast(0)
                )
            }
        })
    }

    private fun startPositionTicker() {
        positionJob?.cancel()
        positionJob = scope.launch {
            // Runs until positionJob is cancelled, by release or by a later startPositionTicker.
            while (true) {
                controller?.let { c ->
                    val pos = c.currentPosition.coerceAtLeast(0)
                    _uiState.value = _uiState.value.copy(
                        positionMs = pos,
                        durationMs = c.duration.coerceAtLeast(0)
                    )
                    // A/B loop enforcement
                    val aPoint = _uiState.value.loopPointAMs
                    val bPoint = _uiState.value.loopPointBMs
                    // With A at 30000 and B at 45000, a tick reading 45120 seeks back to 30000;
                    // overshoot past B is bounded by the 200 ms tick, and without A the loop
                    // restarts at 0.
                    if (_uiState.value.loopEnabled && bPoint != null && pos >= bPoint) {
                        c.seekTo(aPoint ?: 0L)
                    }
                    // Sleep timer enforcement
                    val end = _uiState.value.sleepTimerEndsAtMs
                    // Compared against wall-clock time; clearing the end time makes the pause
                    // happen once. It is checked only while a controller exists.
                    if (end != null && System.currentTimeMillis() >= end) {
                        c.pause()
                        _uiState.value = _uiState.value.copy(sleepTimerEndsAtMs = null)
                    }
                }
                delay(200)
            }
        }
    }

    // --- Queue / transport ---

    fun playQueue(tracks: List<TrackEntity>, startIndex: Int) {
        // Called while the controller is still connecting (a file opened at start), it plays once
        // connected instead of being dropped.
        controllerFuture?.takeIf { controller == null && !it.isDone }?.let { future ->
            future.addListener({ playQueue(tracks, startIndex) }, MoreExecutors.directExecutor())
            // The deferred call re-enters this method after controller is set, so the queue is
            // applied exactly once.
            return
        }
        queueTracks = tracks
        val items = tracks.map { it.toMediaItem() }
        controller?.apply {
            // The start index is clamped into range: index 7 on 3 items starts at 2, and an empty
            // list gives 0.
            setMediaItems(items, startIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0)), /* startPositionMs = */ 0)
            prepare()
            play()
        }
        // queueIds is updated even when no controller is connected.
        _uiState.value = _uiState.value.copy(queueIds = tracks.map { it.id })
    }

    fun addToQueueEnd(track: TrackEntity) {
        controller?.addMediaItem(track.toMediaItem())
        queueTracks = queueTracks + track
        _uiState.value = _uiState.value.copy(queueIds = queueTracks.map { it.id })
    }

    fun playNext(track: TrackEntity) {
        val c = controller ?: return
        // Inserts directly after the current item; on the last of 5 items the index becomes 5, the
        // item count, so it appends.
        val nextIndex = (c.currentMediaItemIndex + 1).coerceAtMost(c.mediaItemCount)
        c.addMediaItem(nextIndex, track.toMediaItem())
        // Inserting at the same index keeps queueTracks aligned with the controller's items.
        queueTracks = queueTracks.toMutableList().apply { add(nextIndex, track) }
        _uiState.value = _uiState.value.copy(queueIds = queueTracks.map { it.id })
    }

    fun togglePlayPause() {
        val c = controller ?: return
        if (c.isPlaying) c.pause() else c.play()
    }

    fun next() = controller?.seekToNextMediaItem()

    fun previous() {
        val c = controller ?: return
        // At 7000 ms the track restarts from 0; at 3000 ms it moves to the previous item.
        if (c.currentPosition > RESTART_THRESHOLD_MS) {
            c.seekTo(0)
        } else {
            c.seekToPreviousMediaItem()
        }
    }

    fun seekTo(positionMs: Long) { controller?.seekTo(positionMs) }

    fun seekToQueueIndex(index: Int) { controller?.seekTo(index, 0) }

    fun setShuffle(enabled: Boolean) {
        // The state flow picks up the new value from onShuffleModeEnabledChanged, not here.
        controller?.shuffleModeEnabled = enabled
        prefs.edit().putBoolean(KEY_SHUFFLE, enabled).apply()
    }

    fun cycleRepeatMode() {
        val c = controller ?: return
        // Cycles OFF to ALL to ONE and back to OFF; any other value also returns to OFF.
        val newMode = when (c.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
        c.repeatMode = newMode
        prefs.edit().putInt(KEY_REPEAT, newMode).apply()
    }

    fun setSpeed(speed: Float) { controller?.setPlaybackSpeed(speed) }

    fun currentTrack(): TrackEntity? {
        // Returns null when disconnected (index -1) or when the index falls outside queueTracks.
        return queueTracks.getOrNull(controller?.currentMediaItemIndex ?: -1)
    }

    // --- Sibling switching preserving position ---

    /**
     * Replace the currently-playing item with another track, preserving playback position
     * across the switch.
     */
    fun switchToSiblingPreservingPosition(track: TrackEntity) {
        val c = controller ?: return
        val currentPos = c.currentPosition.coerceAtLeast(0)
        val wasPlaying = c.isPlaying
        // The whole queue is replaced by this one track.
        queueTracks = listOf(track)
        // Set before setMediaItem so the transition callback it triggers sees the flag.
        siblingSwitchPending = true
        c.setMediaItem(track.toMediaItem(), /* startPositionMs = */ currentPos)
        c.prepare()
        // Playback resumes only if it was playing; a paused player stays paused at the kept
        // position.
        if (wasPlaying) c.play()
        _uiState.value = _uiState.value.copy(
            queueIds = listOf(track.id)
        )
    }

    // --- A/B loop ---

    fun setLoopPointA() {
        val c = controller ?: return
        _uiState.value = _uiState.value.copy(
            loopPointAMs = c.currentPosition.coerceAtLeast(0)
        )
    }

    fun setLoopPointB() {
        val c = controller ?: return
        val pos = c.currentPosition.coerceAtLeast(0)
        val a = _uiState.value.loopPointAMs
        // B must lie after A, so a B at or before A is ignored; with no A set, B is accepted and
        // the loop returns to 0.
        if (a != null && pos <= a) return
        _uiState.value = _uiState.value.copy(loopPointBMs = pos, loopEnabled = true)
    }

    fun clearLoop() {
        _uiState.value = _uiState.value.copy(loopPointAMs = null, loopPointBMs = null, loopEnabled = false)
    }

    // --- Sleep timer ---

    fun setSleepTimer(minutes: Int) {
        // For 30 minutes the end is now plus 1,800,000 ms; the ticker pauses within about 200 ms
        // after it.
        val end = System.currentTimeMillis() + minutes * 60_000L
        _uiState.value = _uiState.value.copy(sleepTimerEndsAtMs = end)
    }

    fun cancelSleepTimer() {
        // Clearing the end time stops the ticker from pausing; playback itself is not touched.
        _uiState.value = _uiState.value.copy(sleepTimerEndsAtMs = null)
    }
}
