/*
 * Tests PlayerController against the real playback service bound by HostRule, with no UI. Each
 * test connects the singleton controller and plays a queue of two 9 s MP3s. It reads both the
 * controller's uiState and the session's player. until advances the host clock in 100 ms steps so
 * the player can progress. The cases cover the 5 s threshold of previous, the rules of the A-B
 * loop, and repeat and shuffle modes kept across a service restart.
 */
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

    /** Moves the clock until [done] holds (10 s at most): the player's threads keep their own pace. */
    private fun until(done: () -> Boolean) = repeat(100) { if (!done()) Host.advance(100) }

    /**
     * Returns the controller only once uiState reports that it is connected.
     */
    private fun connected() = PlayerController.getInstance(Host.app).apply {
        connect()
        until { uiState.value.isConnected }
    }

    /** Two tracks of 9 s: the tone's frames three times over, without its first (Info) frame. */
    private fun queue(): List<TrackEntity> = (1L..2L).map { id ->
        val frames = Host.mp3(Host.app.cacheDir, "t$id.mp3").readBytes().let { it.copyOfRange(417, it.size) }
        val f = File(Host.app.filesDir, "long$id.mp3").apply { writeBytes(frames + frames + frames) }
        // Fixed ids 1 and 2 let the tests compare currentTrackId with 1L and 2L.
        TrackEntity(id = id, title = "T$id", artist = "A", album = "B", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg")
    }

    @Test
    fun previousGoesBackUnderFiveSecondsAndRestartsTheTrackAfter() {
        val c = connected()
        c.playQueue(queue(), 1)
        // At index 1 and under 5 s, previous goes to the earlier track.
        until { player.currentPosition > 1000 }
        c.previous()
        until { player.currentMediaItemIndex == 0 }
        assertEquals(0, player.currentMediaItemIndex)
        c.next()
        // On the second track and past 5.5 s, previous restarts the track: the index stays 1 and
        // the position drops under 1 s.
        until { c.uiState.value.positionMs > 5500 }
        c.previous()
        until { player.currentPosition < 1000 }
        assertEquals(listOf(1, true), listOf(player.currentMediaItemIndex, player.currentPosition < 1000))
    }

    @Test
    fun pointBBeforeAIsIgnored() {
        val c = connected()
        c.playQueue(queue(), 0)
        until { c.uiState.value.positionMs > 1500 }
        // A is set near 1.5 s, then B at 500 ms, which is before A, so B is rejected and the loop
        // stays off.
        c.setLoopPointA()
        c.seekTo(500)
        c.setLoopPointB()
        assertNull(c.uiState.value.loopPointBMs)
        assertEquals(false, c.uiState.value.loopEnabled)
    }

    @Test
    fun aSkipClearsTheABLoopAndASwitchToAnotherTakeKeepsIt() {
        val c = connected()
        val tracks = queue()
        c.playQueue(tracks, 0)
        until { player.currentPosition > 1000 }
        // A B point alone is set. Skipping to the next track clears it and turns the loop off.
        c.setLoopPointB()
        c.next()
        until { c.uiState.value.currentTrackId == 2L }
        assertEquals(listOf(null, false), listOf(c.uiState.value.loopPointBMs, c.uiState.value.loopEnabled))
        until { player.currentMediaItemIndex == 1 && player.currentPosition > 1000 }
        c.setLoopPointB()
        val b = c.uiState.value.loopPointBMs
        // On the second track, B is set again and the controller switches to track 1. Both B and
        // the enabled loop carry over.
        c.switchToSiblingPreservingPosition(tracks[0])
        until { c.uiState.value.currentTrackId == 1L }
        assertEquals(listOf(b, true), listOf(c.uiState.value.loopPointBMs, c.uiState.value.loopEnabled))
    }

    @Test
    fun repeatCyclesAndShuffleAndRepeatSurviveARestart() {
        val c = connected()
        // From off, three cycles give ALL, ONE and OFF. Each 100 ms advance lets the player apply
        // the mode before it is read.
        val modes = (1..3).map { c.cycleRepeatMode(); Host.advance(100); player.repeatMode }
        assertEquals(listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), modes)
        // A fourth cycle leaves the mode at ALL, the value that must survive the restart along
        // with shuffle.
        c.cycleRepeatMode()
        c.setShuffle(true)
        until { player.shuffleModeEnabled }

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
