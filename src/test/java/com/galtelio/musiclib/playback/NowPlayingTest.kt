package com.galtelio.musiclib.playback

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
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
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class NowPlayingTest {
    private val host = HostRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private val player: Player get() = host.service!!.get().sessions.single().player

    /** Three tagged MP3s in the library (Alpha, Bravo, Charlie), then the app started and past its boot screen. */
    private fun start(): List<Long> {
        val music = File(Host.app.filesDir, "music")
        val ids = runBlocking {
            listOf("Alpha", "Bravo", "Charlie").map { t ->
                val f = Host.mp3(music, "$t.mp3", title = t, artist = "Art $t")
                AppDatabase.getInstance(Host.app).trackDao().insertTrack(
                    TrackEntity(title = t, artist = "Art $t", album = "Alb", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg")
                )
            }
        }
        SkinManager.getInstance(Host.app).setExtrasEnabled(false)
        ActivityScenario.launch<MainActivity>(Host.startIntent())
        step(1200)
        return ids
    }

    private fun step(ms: Long) {
        compose.mainClock.advanceTimeBy(ms)
        Host.advance(ms)
        compose.waitForIdle()
    }

    @Test
    fun tappingASongPlaysItCountsThePlayAndThe100thPlayUnlocksPrisme() {
        Host.app.getSharedPreferences("musiclib_prefs", Context.MODE_PRIVATE).edit().putInt("total_plays", 99).commit()
        val ids = start()
        compose.onNodeWithText("Bravo").performClick()
        step(1000)
        assertTrue(player.isPlaying)
        assertEquals(ids[1].toString(), player.currentMediaItem!!.mediaId)
        assertTrue(player.currentPosition in 500..1500)
        compose.onNodeWithText("Art Bravo").assertExists()
        assertEquals(2, compose.onAllNodesWithText("Bravo").fetchSemanticsNodes().size)
        val bravo = runBlocking { AppDatabase.getInstance(Host.app).trackDao().getTrackById(ids[1])!! }
        assertEquals(1, bravo.playCount)
        assertTrue(SkinManager.getInstance(Host.app).prismeUnlocked.value)
        assertTrue(ShadowToast.showedToast("🔓 Skin secret « Prisme » débloqué — choisis-le dans les réglages"))
    }

    @Test
    fun nowPlayingControlsDriveThePlayer() {
        val ids = start()
        compose.onNodeWithText("Alpha").performClick()
        step(500)
        compose.onNodeWithText("Art Alpha").performClick()
        step(300)
        val click = { label: String -> compose.onNodeWithContentDescription(label).performClick(); step(300) }
        click("Suivant")
        assertEquals(1, player.currentMediaItemIndex)
        click("Précédent")
        assertEquals(0, player.currentMediaItemIndex)
        compose.onNodeWithText("3. Charlie").performClick()
        step(300)
        assertEquals(2, player.currentMediaItemIndex)
        click("Aléatoire")
        click("Répéter")
        assertEquals(listOf(true, Player.REPEAT_MODE_ALL), listOf(player.shuffleModeEnabled, player.repeatMode))
        click("Vitesse")
        compose.onNodeWithText("1.5x").performClick()
        step(300)
        assertEquals(1.5f, player.playbackParameters.speed)

        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        step(100)
        val a = player.currentPosition
        assertTrue(a in 800..1300)
        compose.onNodeWithText("A").performClick()
        step(600)
        compose.onNodeWithText("B").performClick()
        step(500)
        assertEquals(2, player.currentMediaItemIndex)
        assertTrue(player.currentPosition in a..a + 900)

        click("Minuteur de sommeil")
        compose.onNodeWithText("10 min").performClick()
        step(300)
        val controller = PlayerController.getInstance(Host.app)
        assertEquals(600_000.0, (controller.uiState.value.sleepTimerEndsAtMs!! - System.currentTimeMillis()).toDouble(), 5_000.0)
        assertTrue(player.playWhenReady)
        // The timer runs on the wall clock, which Robolectric does not move: one set to end now stands in.
        controller.setSleepTimer(0)
        step(400)
        assertFalse(player.playWhenReady)

        val counts = runBlocking { ids.map { AppDatabase.getInstance(Host.app).trackDao().getTrackById(it)!!.playCount } }
        assertEquals(listOf(2, 1, 1), counts)
    }
}
