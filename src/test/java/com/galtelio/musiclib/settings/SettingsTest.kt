/*
 * Robolectric UI tests that drive MainActivity's settings screen. They check that each skin
 * recolours the window and is kept after the activity is recreated, that a backup export followed
 * by an import brings back a deleted track and its file, and that Pong and Breakout, opened from
 * settings, score points. The rule chain runs HostRule's setup before the compose rule launches
 * the activity, and runs its teardown after the compose rule finishes. Every test begins with
 * openSettings, and time moves only as the test advances the compose main clock.
 */
package com.galtelio.musiclib.settings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.ui.MainActivity
import com.galtelio.musiclib.ui.theme.SkinId
import com.galtelio.musiclib.ui.theme.SkinManager
import com.galtelio.musiclib.ui.theme.skinSpec
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    /**
     * This rule is not annotated on its own, so it runs only through the chain below, which sets
     * its order relative to HostRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    private fun openSettings() {
        // The clock moves one second on each side of the click, so the settings screen is composed
        // before the next lookup; the unmerged tree also finds a label merged into its parent
        // node.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Réglages", useUnmergedTree = true).performClick()
        compose.mainClock.advanceTimeBy(1_000)
    }

    /**
     * This fails if more than one node can scroll to a child; it scrolls the single list until a
     * node with the text is composed.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * Polls for up to 5000 ms until the text's presence equals shown, so passing false waits for
     * the text to disappear.
     */
    private fun waitText(text: String, shown: Boolean = true) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    /** The colour drawn in the window's top-left corner (the Scaffold's background). */
    private fun cornerColour(): Int {
        // Waiting for idle makes the last recomposition visible in the drawn pixels.
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        return bitmap.getPixel(2, 2)
    }

    /**
     * NATIVE graphics mode makes view.draw produce real pixels, so cornerColour can be compared
     * with the scheme's background.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "h1100dp") // every skin row on screen
    fun eachSkinRecoloursTheApp_choicePersistsAcrossRestart_prismeOnlyOnceUnlocked() {
        openSettings()
        assertEquals(skinSpec(SkinId.GALTELIO).colorScheme.background.toArgb(), cornerColour())
        compose.onNodeWithText("Solar Flare").assertExists()
        // The Prisme row stays absent until the skin is unlocked.
        compose.onNodeWithText("Prisme").assertDoesNotExist()
        compose.runOnUiThread { SkinManager.getInstance(Host.app).unlockPrisme() }
        waitText("Prisme")

        for (id in SkinId.entries) {
            scrollTo(id.label)
            compose.onNodeWithText(id.label).performClick()
            // The skin's name is the assertion message, so a failure names the skin.
            assertEquals(id.name, skinSpec(id).colorScheme.background.toArgb(), cornerColour())
        }

        // A new process reads the choice back from the preferences.
        SkinManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The assertion expects PRISME, so it relies on PRISME being the last entry clicked in the
        // loop.
        compose.activityRule.scenario.recreate()
        compose.mainClock.advanceTimeBy(1_000)
        assertEquals(skinSpec(SkinId.PRISME).colorScheme.background.toArgb(), cornerColour())
    }

    @Test
    fun backupExportThenImportRestoresTheLibrary() {
        val music = File(Host.app.filesDir, "music")
        val song = Host.mp3(music, "Alpha.mp3")
        val repo = MusicRepository.getInstance(Host.app)
        // The returned id is used later to fetch the track for deletion.
        val id = runBlocking {
            repo.insertTrack(TrackEntity(title = "Alpha", artist = "Artiste", album = "Album", filePath = song.path, fileName = song.name, mimeType = "audio/mpeg"))
        }
        val zip = File(Host.app.cacheDir, "sauvegarde.zip")
        // The compose test runs effects unconfined, so the screen's toast after the backup comes on
        // the IO thread that finished it; Robolectric's Toast wants a Looper there.
        runBlocking { repeat(64) { launch(Dispatchers.IO) { if (Looper.myLooper() == null) Looper.prepare(); Thread.sleep(50) } } }
        openSettings()

        scrollTo("Exporter")
        compose.onNodeWithText("Exporter").performClick()
        Host.answerPicker(compose.activity, Uri.fromFile(zip))
        // Waits up to 10 s for the export toast, because the backup finishes off the test thread.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Sauvegarde exportée" }

        runBlocking { repo.deleteTrack(repo.getTrackById(id)!!) }
        // Deleting the track must remove both its database row and its file, so the import has to
        // restore both.
        assertTrue(!song.exists() && runBlocking { repo.observeAllTracks().first() }.isEmpty())

        // No scroll here, because Importer is expected to be on screen next to Exporter.
        compose.onNodeWithText("Importer").performClick()
        Host.answerPicker(compose.activity, Uri.fromFile(zip))
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Sauvegarde importée, redémarre le lecteur." }

        // The player is restarted, as the toast asks: the library is read anew.
        Host.resetSingletons()
        // getInstance builds a fresh repository after the reset, so the tracks come from the
        // restored data.
        val restored = runBlocking { MusicRepository.getInstance(Host.app).observeAllTracks().first() }
        assertEquals(listOf("Alpha"), restored.map { it.title })
        assertTrue(song.exists())
    }

    @Test
    fun gamesOpenFromSettings_pongScoresAndBreakoutBreaksBricks() {
        openSettings()
        scrollTo("Pong")
        compose.onNodeWithText("Pong").performClick()
        compose.mainClock.autoAdvance = false // the games animate without end
        compose.mainClock.advanceTimeBy(1_000)
        waitText("Pong  —  Toi 0 : 0 IA")
        // The player's paddle is parked in the left corner, so the ball soon gets past one paddle.
        compose.onRoot().performTouchInput { swipe(center, Offset(0f, bottom - 60f)) }
        var seconds = 0
        // At most 120 simulated seconds, because seconds is compared before it is incremented.
        while (compose.onAllNodesWithText("Pong  —  Toi 0 : 0 IA").fetchSemanticsNodes().isNotEmpty() && seconds++ < 120) {
            compose.mainClock.advanceTimeBy(1_000)
        }
        compose.onNodeWithText("Pong  —  Toi 0 : 0 IA").assertDoesNotExist()

        // Back returns to settings; autoAdvance is turned on again so the scroll and click below
        // synchronise as usual.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.mainClock.autoAdvance = true
        scrollTo("Casse-brique")
        compose.onNodeWithText("Casse-brique").performClick()
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(1_000)
        waitText("Casse-brique  —  Score 0  •  Vies 3")
        compose.onNodeWithText("Touche l'écran pour lancer").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Casse-brique  —  Score 0  •  Vies 3").assertDoesNotExist()
        val header = compose.onAllNodesWithText("Score ", substring = true).fetchSemanticsNodes()
            .first().config[SemanticsProperties.Text].first().text
        // The pattern needs a number of two or more digits ending in 0, followed by a space. For
        // example "Score 10 " matches, but "Score 0 " does not; the header text is the failure
        // message.
        assertTrue(header, Regex("Score [1-9]\\d*0 ").containsMatchIn(header))
    }
}
