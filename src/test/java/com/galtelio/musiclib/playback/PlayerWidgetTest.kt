/*
 * Checks the home-screen widget of PlayerWidgetProvider against the real playback service.
 * Robolectric's AppWidgetManager shadow creates one widget, and the controller plays two tracks.
 * The test reads title, artist and play/pause icon from the widget's views. Button clicks are
 * turned into the service start commands the system would send, so the widget's intents drive the
 * player. The test ends by destroying the service and checking the idle display.
 */
package com.galtelio.musiclib.playback

import android.appwidget.AppWidgetManager
import android.widget.ImageView
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.R
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PlayerWidgetTest {
    @get:Rule
    val host = HostRule()

    /**
     * At most 50 steps of 100 ms, or 5 s.
     */
    private fun until(done: () -> Boolean) = repeat(50) { if (!done()) Host.advance(100) }

    @Test
    fun widgetShowsThePlayingTrackAndItsButtonsDriveThePlayer() {
        val widgets = shadowOf(AppWidgetManager.getInstance(Host.app))
        val id = widgets.createWidget(PlayerWidgetProvider::class.java, R.layout.widget_player)
        val tracks = (1L..2L).map {
            val f = Host.mp3(Host.app.filesDir, "w$it.mp3")
            TrackEntity(id = it, title = "Titre $it", artist = "Artiste $it", album = "B", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg")
        }
        val controller = PlayerController.getInstance(Host.app).apply { connect() }
        until { controller.uiState.value.isConnected }
        controller.playQueue(tracks, 0)
        val player = host.service!!.get().sessions.single().player
        // Also waits for WidgetStateHolder to report playing, so the widget has been updated
        // before it is read.
        until { player.isPlaying && WidgetStateHolder.current?.isPlaying == true }
        // Fetches the widget's view again on each call, so it reflects the latest update.
        fun text(v: Int) = widgets.getViewFor(id)!!.requireViewById<TextView>(v).text.toString()
        assertEquals(listOf("Titre 1", "Artiste 1"), listOf(text(R.id.widget_title), text(R.id.widget_artist)))
        // createdFromResId gives the resource the icon was set from: the pause icon while playing,
        // the play icon while paused.
        fun icon() = shadowOf(widgets.getViewFor(id)!!.requireViewById<ImageView>(R.id.widget_play_pause).drawable).createdFromResId
        assertEquals(android.R.drawable.ic_media_pause, icon())

        fun click(button: Int) {
            // The system starts the service with the clicked button's intent.
            shadowOf(Host.app).clearStartedServices()
            widgets.getViewFor(id)!!.requireViewById<ImageView>(button).performClick()
            // Delivers that intent to the bound service as a start command with flags 0 and start
            // id 1.
            host.service!!.withIntent(shadowOf(Host.app).nextStartedService).startCommand(0, 1)
        }
        click(R.id.widget_next)
        until { text(R.id.widget_title) == "Titre 2" && player.isPlaying && icon() == android.R.drawable.ic_media_pause }
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals("Titre 2", text(R.id.widget_title))
        click(R.id.widget_play_pause)
        until { icon() == android.R.drawable.ic_media_play }
        assertFalse(player.isPlaying)
        assertEquals(android.R.drawable.ic_media_play, icon())

        // When the player goes, the widget shows that nothing plays.
        click(R.id.widget_play_pause)
        until { icon() == android.R.drawable.ic_media_pause }
        // After the service is destroyed, the widget falls back to "Rien en cours de lecture" and
        // the play icon.
        host.service!!.destroy()
        host.service = null
        assertEquals("Rien en cours de lecture", text(R.id.widget_title))
        assertEquals(android.R.drawable.ic_media_play, icon())
    }
}
