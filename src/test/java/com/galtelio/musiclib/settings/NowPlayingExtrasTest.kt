/*
 * Checks the Now Playing extras: the HUD (text with "LAT "), swipe on the art to skip, double-tap
 * confetti and shake to shuffle. It also checks the settings switch that hides them and is
 * persisted by SkinManager. playLibrary stores three tracks, waits for the controller to connect
 * and starts playback from the mini-player. It then stops automatic frame advance, so every later
 * UI step advances mainClock explicitly. The player property reads the controller's uiState afresh
 * on each access.
 */
package com.galtelio.musiclib.settings

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.playback.PlayerController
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(AndroidJUnit4::class)
class NowPlayingExtrasTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    private val player get() = PlayerController.getInstance(Host.app).uiState.value

    /** Three tracks in the library; the mini-player's play starts them A→Z. */
    private fun playLibrary(): List<Long> {
        val repo = MusicRepository.getInstance(Host.app)
        val ids = runBlocking {
            listOf("Alpha", "Beta", "Gamma").map { title ->
                val f = Host.mp3(File(Host.app.filesDir, "music"), "$title.mp3")
                repo.insertTrack(TrackEntity(title = title, artist = "Artiste", album = "Album", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg"))
            }
        }
        compose.mainClock.advanceTimeBy(1_000)
        // The host clock is advanced inside each poll because connection and playback progress
        // move only with Host.advance.
        compose.waitUntil(5_000) { Host.advance(50); player.isConnected }
        compose.onNodeWithContentDescription("Lecture").performClick()
        compose.waitUntil(5_000) { Host.advance(50); player.currentTrackId == ids[0] }
        // Now Playing keeps animating while the extras are on: the test drives the frame clock.
        compose.mainClock.autoAdvance = false
        return ids
    }

    /** A tap on the mini-player opens Now Playing. */
    private fun openNowPlaying() {
        // The mini-player is found as the clickable node with a Suivant child.
        compose.onNode(hasClickAction() and hasAnyChild(hasContentDescription("Suivant"))).performClick()
        compose.mainClock.advanceTimeBy(1_000)
    }

    private fun back() {
        // Back is dispatched on the UI thread. Since autoAdvance is off, the clock is then moved
        // so the screen change completes.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.mainClock.advanceTimeBy(1_000)
    }

    private fun hudShown() = compose.onAllNodesWithText("LAT ", substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun extrasSwitchHidesAndShowsTheExtras_andIsPersisted() {
        playLibrary()
        openNowPlaying()
        assertTrue(hudShown())
        back()

        compose.onNodeWithText("Réglages", useUnmergedTree = true).performClick()
        compose.mainClock.advanceTimeBy(1_000)
        // onNode requires a single match, so the extras switch must be the only toggleable node in
        // the settings.
        compose.onNode(isToggleable()).performClick()
        // A new SkinManager reads the stored value, which shows the switch was persisted and not
        // only held in memory.
        assertFalse(SkinManager(Host.app).extrasEnabled.value)
        openNowPlaying()
        assertFalse(hudShown())
        // With extras off, a double-tap shows no confetti.
        compose.onRoot().performTouchInput { doubleClick(center) }
        compose.onNodeWithTag("confetti").assertDoesNotExist()
        back()

        compose.onNode(isToggleable()).performClick()
        openNowPlaying()
        assertTrue(hudShown())
    }

    @Test
    fun swipeOnArtSkips_doubleTapShowsConfetti_shakeTogglesShuffle() {
        val sensors = Host.app.getSystemService(SensorManager::class.java)
        // The shadow accelerometer is added before the app starts, so the shake detection can find
        // it.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val ids = playLibrary()
        openNowPlaying()
        compose.mainClock.advanceTimeBy(2_000) // the vinyl has turned half a turn
        assertEquals(ids[0], player.currentTrackId)

        // The art is under the screen's centre; a left swipe on the screen goes to the next song.
        compose.onRoot().performTouchInput { swipe(center + Offset(100f, 0f), center - Offset(120f, 0f)) }
        // Within 2 s of the 3 s song: a swipe read the wrong way would reach the next song only at its end.
        repeat(40) { if (player.currentTrackId != ids[1]) Host.advance(50) }
        assertEquals(ids[1], player.currentTrackId)
        compose.mainClock.advanceTimeBy(1_000) // the art springs back under the centre

        // A double-tap at the centre starts confetti, which is gone within 3 s.
        compose.onRoot().performTouchInput { doubleClick(center) }
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithTag("confetti").assertExists()
        compose.mainClock.advanceTimeBy(3_000)
        compose.onNodeWithTag("confetti").assertDoesNotExist()

        assertFalse(player.shuffleEnabled)
        // A single accelerometer event with these values is enough to turn shuffle on, and the
        // current track stays Beta.
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(30f, 5f, 9.8f)).build()
        )
        compose.waitUntil(5_000) { Host.advance(50); player.shuffleEnabled }
        assertEquals(ids[1], player.currentTrackId)
    }
}
