/*
 * Immutable snapshot of playback state. Its defaults describe a disconnected player with no
 * current track, an empty queue, no loop points and no sleep timer.
 */
package com.galtelio.musiclib.playback

import androidx.media3.common.Player

/**
 * queueIndex defaults to -1, which matches no position in the empty default queue. repeatMode
 * holds one of the Media3 Player repeat-mode constants.
 */
data class PlayerUiState(
    val currentTrackId: Long? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val shuffleEnabled: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val playbackSpeed: Float = 1f,
    val queueIds: List<Long> = emptyList(),
    val queueIndex: Int = -1,
    val isConnected: Boolean = false,
    val loopPointAMs: Long? = null,
    val loopPointBMs: Long? = null,
    val loopEnabled: Boolean = false,
    val sleepTimerEndsAtMs: Long? = null,
)
