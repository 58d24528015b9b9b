package com.galtelio.musiclib.playback

import android.appwidget.AppWidgetManager
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.R
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PlayerWidgetTest {
    @get:Rule
    val host = HostRule()

    @Test
    fun widgetShowsThePlayingTrackAndItsButtonsDriveThePlayer() {
        val widgets = shadowOf(AppWidgetManager.getInstance(Host.app))
        val id = widgets.createWidget(PlayerWidgetProvider::class.java, R.layout.widget_player)
        val tracks = (1L..2L).map {
            val f = Host.mp3(Host.app.filesDir, "w$it.mp3")
            TrackEntity(id = it, title = "Titre $it", artist = "Artiste $it", album = "B", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg")
        }
        val controller = PlayerController.getInstance(Host.app).apply { connect() }
        Host.advance(100)
        controller.playQueue(tracks, 0)
        Host.advance(500)

        val player = host.service!!.get().sessions.single().player
        fun text(v: Int) = widgets.getViewFor(id)!!.requireViewById<TextView>(v).text.toString()
        assertEquals(listOf("Titre 1", "Artiste 1"), listOf(text(R.id.widget_title), text(R.id.widget_artist)))
        val playPause = widgets.getViewFor(id)!!.requireViewById<ImageView>(R.id.widget_play_pause)
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.drawable).createdFromResId)

        fun click(button: Int) {
            // The system starts the service with the clicked button's intent.
            shadowOf(Host.app).clearStartedServices()
            widgets.getViewFor(id)!!.requireViewById<ImageView>(button).performClick()
            host.service!!.withIntent(shadowOf(Host.app).nextStartedService).startCommand(0, 1)
            Host.advance(100)
        }
        click(R.id.widget_next)
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals("Titre 2", text(R.id.widget_title))
        click(R.id.widget_play_pause)
        assertFalse(player.isPlaying)
        assertTrue(WidgetStateHolder.current?.isPlaying == false)
    }
}
