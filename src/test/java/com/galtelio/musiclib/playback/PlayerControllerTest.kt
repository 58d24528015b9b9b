package com.galtelio.musiclib.playback

import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlayerControllerTest {
    @get:Rule
    val host = HostRule()

    private val player: Player get() = host.service!!.get().sessions.single().player

    private fun connected() = PlayerController.getInstance(Host.app).apply { connect(); Host.advance(100) }

    /** Two tracks of 9 s: the tone's frames three times over, without its first (Info) frame. */
    private fun queue(): List<TrackEntity> = (1L..2L).map { id ->
        val frames = Host.mp3(Host.app.cacheDir, "t$id.mp3").readBytes().let { it.copyOfRange(417, it.size) }
        val f = File(Host.app.filesDir, "long$id.mp3").apply { writeBytes(frames + frames + frames) }
        TrackEntity(id = id, title = "T$id", artist = "A", album = "B", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg")
    }

    @Test
    fun previousGoesBackUnderFiveSecondsAndRestartsTheTrackAfter() {
        val c = connected()
        c.playQueue(queue(), 1)
        Host.advance(1000)
        c.previous()
        Host.advance(100)
        assertEquals(0, player.currentMediaItemIndex)
        c.next()
        Host.advance(6000)
        c.previous()
        Host.advance(100)
        assertEquals(1, player.currentMediaItemIndex)
        assertTrue(player.currentPosition < 1000)
    }

    @Test
    fun pointBBeforeAIsIgnored() {
        val c = connected()
        c.playQueue(queue(), 0)
        Host.advance(2000)
        c.setLoopPointA()
        c.seekTo(500)
        Host.advance(100)
        c.setLoopPointB()
        assertNull(c.uiState.value.loopPointBMs)
        assertEquals(false, c.uiState.value.loopEnabled)
    }

    @Test
    fun repeatCyclesAndShuffleAndRepeatSurviveARestart() {
        val c = connected()
        val modes = (1..3).map { c.cycleRepeatMode(); Host.advance(50); player.repeatMode }
        assertEquals(listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), modes)
        c.cycleRepeatMode()
        c.setShuffle(true)
        Host.advance(50)

        // A new process: new service, new controller seeded from the saved modes.
        c.release()
        host.service!!.destroy()
        Host.resetSingletons()
        host.service = Host.bindPlaybackService()
        val again = connected()
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(player.shuffleModeEnabled)
        assertEquals(Player.REPEAT_MODE_ALL, again.uiState.value.repeatMode)
    }
}
