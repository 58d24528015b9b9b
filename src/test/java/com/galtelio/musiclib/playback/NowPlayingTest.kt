/*
 * Runs MainActivity on a tall screen with the real playback service from HostRule. It checks that
 * taps reach the media session's player and that play counts and the Prisme unlock follow
 * playback. start stores three tagged MP3s in the database and turns the extras off before
 * launching the app. step advances the Compose clock and the host clock by the same amount and
 * then waits for idle, and stepUntil repeats it. The host rule wraps the compose rule, so the
 * service exists before the UI starts and outlives it.
 */
package com.galtelio.musiclib.playback

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.db.AppDatabase
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.ui.MainActivity
import com.galtelio.musiclib.ui.theme.SkinManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class NowPlayingTest {
    /**
     * Neither field is a rule on its own: only the chain below is registered, which fixes their
     * order.
     */
    private val host = HostRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * The player of the service's only session; single fails if there is none or more than one.
     */
    private val player: Player get() = host.service!!.get().sessions.single().player
    private val dao get() = AppDatabase.getInstance(Host.app).trackDao()
    private var app: ActivityScenario<MainActivity>? = null

    @After
    fun close() { app?.close() }

    /** Alpha, Bravo and Charlie (tagged MP3s) in the library, then the app started past its boot screen. */
    private fun start(): List<Long> {
        val ids = runBlocking {
            listOf("Alpha", "Bravo", "Charlie").map { t ->
                val f = Host.mp3(File(Host.app.filesDir, "music"), "$t.mp3", title = t, artist = "Art $t")
                dao.insertTrack(TrackEntity(title = t, artist = "Art $t", album = "Alb", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg"))
            }
        }
        // With extras off, Now Playing runs no endless animation, so waitForIdle in step can
        // return.
        SkinManager.getInstance(Host.app).setExtrasEnabled(false)
        app = ActivityScenario.launch(Host.startIntent())
        step(1200)
        return ids
    }

    private fun step(ms: Long) {
        // Compose's test clock and the player's clock move separately, so both are advanced by ms.
        compose.mainClock.advanceTimeBy(ms)
        Host.advance(ms)
        compose.waitForIdle()
    }

    /** Lets the clock run until [done] holds (5 s at most): the player's threads keep their own pace. */
    private fun stepUntil(done: () -> Boolean) = repeat(50) { if (!done()) step(100) }

    private fun playCounts(ids: List<Long>) = runBlocking { ids.map { dao.getTrackById(it)!!.playCount } }

    @Test
    fun tappingASongPlaysItCountsThePlayAndThe100thPlayUnlocksPrisme() {
        // 99 stored plays make Bravo's single play the 100th. commit writes synchronously, before
        // the app reads the value.
        Host.app.getSharedPreferences("musiclib_prefs", Context.MODE_PRIVATE).edit().putInt("total_plays", 99).commit()
        val ids = start()
        compose.onNodeWithText("Bravo").performClick()
        stepUntil { player.isPlaying && SkinManager.getInstance(Host.app).prismeUnlocked.value }
        // The media id is the track's database id as a string.
        assertEquals(ids[1].toString(), player.currentMediaItem!!.mediaId)
        val position = player.currentPosition
        step(500)
        assertTrue(player.isPlaying && player.currentPosition > position)
        // The mini-player shows it beside the list row.
        compose.onNodeWithText("Art Bravo").assertExists()
        // At least two nodes show Bravo: the list row and the mini-player.
        assertTrue(compose.onAllNodesWithText("Bravo").fetchSemanticsNodes().size >= 2)
        // Only Bravo's count rises, to 1.
        assertEquals(listOf(0, 1, 0), playCounts(ids))
        assertTrue(SkinManager.getInstance(Host.app).prismeUnlocked.value)
        assertTrue(ShadowToast.showedToast("🔓 Skin secret « Prisme » débloqué — choisis-le dans les réglages"))
    }

    @Test
    fun miniPlayerStartsTheLibraryAndNowPlayingControlsDriveThePlayer() {
        val ids = start()
        val click = { label: String -> compose.onNodeWithContentDescription(label).performClick() }
        click("Lecture")
        stepUntil { player.isPlaying }
        // Lecture with nothing queued loads all three tracks and starts at index 0.
        assertEquals(listOf(3, 0), listOf(player.mediaItemCount, player.currentMediaItemIndex))
        // A tap on the mini-player's artist opens Now Playing, whose controls are used next.
        compose.onNodeWithText("Art Alpha").performClick()
        step(300)
        click("Suivant")
        stepUntil { player.currentMediaItemIndex == 1 }
        click("Précédent")
        stepUntil { player.currentMediaItemIndex == 0 }
        // A numbered queue row; tapping it jumps to that index.
        compose.onNodeWithText("3. Charlie").performClick()
        stepUntil { player.currentMediaItemIndex == 2 }
        click("Aléatoire")
        click("Répéter")
        click("Vitesse")
        compose.onNodeWithText("1.5x").performClick()
        stepUntil { player.playbackParameters.speed == 1.5f }
        // One press of Répéter from off gives REPEAT_MODE_ALL.
        assertEquals(listOf(2, true, Player.REPEAT_MODE_ALL, 1.5f),
            listOf(player.currentMediaItemIndex, player.shuffleModeEnabled, player.repeatMode, player.playbackParameters.speed))

        // Drives the seek slider through its SetProgress action. On a track of about 3 s, 0.3
        // lands near 900 ms, and further playback keeps it under 1500.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        stepUntil { player.currentPosition in 900..1500 }
        compose.onNodeWithText("A").performClick()
        // !! fails if the tap on A set no loop point.
        val a = PlayerController.getInstance(Host.app).uiState.value.loopPointAMs!!
        // Waits 700 ms past A so that B is set after A, since a B before A is ignored.
        stepUntil { player.currentPosition > a + 700 }
        compose.onNodeWithText("B").performClick()
        val b = PlayerController.getInstance(Host.app).uiState.value.loopPointBMs!!
        // Past B the loop goes back to A instead of running on to the end of the track.
        stepUntil { player.currentPosition < b }
        assertEquals(listOf(2, true), listOf(player.currentMediaItemIndex, player.currentPosition in a..b))

        click("Minuteur de sommeil")
        compose.onNodeWithText("10 min").performClick()
        step(100)
        val controller = PlayerController.getInstance(Host.app)
        // The end time is absolute wall-clock ms. 10 min is 600 000 ms, checked with a 5 s
        // tolerance.
        assertEquals(600_000.0, (controller.uiState.value.sleepTimerEndsAtMs!! - System.currentTimeMillis()).toDouble(), 5_000.0)
        assertTrue(player.playWhenReady)
        // The timer runs on the wall clock, which Robolectric does not move: one that ends now stands in.
        controller.setSleepTimer(0)
        // When the timer ends, playback pauses (playWhenReady turns false) and the queue stays.
        stepUntil { !player.playWhenReady }
        assertFalse(player.playWhenReady)

        // One play per new current track: Alpha, Bravo, Alpha again, Charlie.
        stepUntil { playCounts(ids) == listOf(2, 1, 1) }
        assertEquals(listOf(2, 1, 1), playCounts(ids))
    }
}
