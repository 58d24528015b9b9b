package com.galtelio.musiclib.playback

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.RemoteViews
import com.galtelio.musiclib.R

/**
 * Home-screen player: shows WidgetStateHolder.current and sends its three buttons to
 * PlaybackService.
 */
class PlayerWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetManager.updateAppWidget(appWidgetIds, views(context))
    }

    companion object {
        /** Redraws every placed widget; PlaybackService calls it on each player event and when it goes. */
        fun refresh(context: Context) {
            val manager = AppWidgetManager.getInstance(context) ?: return
            val ids = manager.getAppWidgetIds(ComponentName(context, PlayerWidgetProvider::class.java))
            if (ids.isNotEmpty()) manager.updateAppWidget(ids, views(context))
        }

        private fun views(context: Context): RemoteViews {
            val state = WidgetStateHolder.current
            val views = RemoteViews(context.packageName, R.layout.widget_player)
            views.setTextViewText(R.id.widget_title, state?.title ?: "Rien en cours de lecture")
            views.setTextViewText(R.id.widget_artist, state?.artist.orEmpty())
            // A missing or unreadable cover falls back to the placeholder art.
            val cover = state?.coverPath?.let { BitmapFactory.decodeFile(it) }
            if (cover != null) views.setImageViewBitmap(R.id.widget_art, cover)
            else views.setImageViewResource(R.id.widget_art, R.drawable.widget_art_bg)
            views.setImageViewResource(
                R.id.widget_play_pause,
                if (state?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )
            views.setOnClickPendingIntent(R.id.widget_prev, serviceIntent(context, PlaybackService.ACTION_PREV))
            views.setOnClickPendingIntent(R.id.widget_play_pause, serviceIntent(context, PlaybackService.ACTION_PLAY_PAUSE))
            views.setOnClickPendingIntent(R.id.widget_next, serviceIntent(context, PlaybackService.ACTION_NEXT))
            return views
        }

        private fun serviceIntent(context: Context, action: String): PendingIntent =
            PendingIntent.getService(
                context,
                action.hashCode(),
                Intent(context, PlaybackService::class.java).setAction(action),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
    }
}
