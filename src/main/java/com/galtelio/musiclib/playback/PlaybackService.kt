package com.galtelio.musiclib.playback

import android.content.Intent
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Holds the ExoPlayer and the MediaSession that PlayerController connects to. It also takes the
 * widget's button intents and keeps WidgetStateHolder in step with the player.
 */
class PlaybackService : MediaSessionService() {

    companion object {
        const val ACTION_PREV = "com.galtelio.musiclib.action.PREV"
        const val ACTION_PLAY_PAUSE = "com.galtelio.musiclib.action.PLAY_PAUSE"
        const val ACTION_NEXT = "com.galtelio.musiclib.action.NEXT"
    }

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                val item = player.currentMediaItem
                WidgetStateHolder.current = item?.mediaMetadata?.let {
                    WidgetPlaybackState(
                        title = it.title?.toString().orEmpty(),
                        artist = it.artist?.toString().orEmpty(),
                        coverPath = it.artworkUri?.path,
                        isPlaying = player.isPlaying,
                    )
                }
                PlayerWidgetProvider.refresh(this@PlaybackService)
            }
        })
        mediaSession = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mediaSession?.player?.let { player ->
            when (intent?.action) {
                ACTION_PREV -> player.seekToPrevious()
                ACTION_PLAY_PAUSE -> if (player.isPlaying) player.pause() else player.play()
                ACTION_NEXT -> player.seekToNext()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        WidgetStateHolder.current = null
        PlayerWidgetProvider.refresh(this)
        super.onDestroy()
    }
}
