/*
 * Drives MainActivity through the test host in two end-to-end checks. The first steps the compose
 * clock by hand to watch the boot text lines appear and give way to the library with its bottom
 * bar, then checks that Back from any tab returns to the library before closing the app. The
 * second launches with an audio file in the start intent and waits until it plays and its title is
 * on screen.
 */
package com.galtelio.musiclib

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.playback.PlayerController
import com.galtelio.musiclib.ui.MainActivity
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * An empty rule attaches to whatever activity is running, here the one started by
     * ActivityScenario; its effects run on a StandardTestDispatcher.
     */
    private val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * HostRule is the outer rule, so the host is prepared before the compose rule starts and torn
     * down after it ends.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    @Test
    fun bootLinesThenLibraryWithBottomBar() {
        // With autoAdvance off, time moves only in the explicit steps below, so the boot screen
        // cannot finish before it is inspected.
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch<MainActivity>(Host.startIntent()).use {
            // One counter caps both loops: 2000 ms for the boot lines, then 3000 ms in total, so
            // the second wait gets whatever the first left, e.g. 2200 ms after an 800 ms first
            // wait.
            var waited = 0
            while (compose.onAllNodesWithText("> prêt.").fetchSemanticsNodes().isEmpty() && waited < 2000) {
                compose.mainClock.advanceTimeBy(20)
                waited += 20
            }
            compose.onNodeWithText("> freeplayer.core --init").assertExists()
            compose.onNodeWithText("Bibliothèque", useUnmergedTree = true).assertDoesNotExist()
            compose.onNodeWithText("> prêt.").assertExists()
            while (compose.onAllNodesWithText("Bibliothèque", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() && waited < 3000) {
                compose.mainClock.advanceTimeBy(20)
                waited += 20
            }
            compose.onNodeWithText("> prêt.").assertDoesNotExist()
            for (tab in listOf("Bibliothèque", "Playlists", "Réglages")) {
                compose.onNodeWithText(tab, useUnmergedTree = true).assertExists()
            }
            // However often the tabs are switched, Back returns to the library, then leaves the app.
            for (tab in listOf("Playlists", "Réglages", "Playlists", "Réglages")) {
                // Tabs are clicked by content description, and each switch is given one second of
                // clock.
                compose.onNodeWithContentDescription(tab, useUnmergedTree = true).performClick()
                compose.mainClock.advanceTimeBy(1_000)
            }
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            compose.mainClock.advanceTimeBy(1_000)
            // Albums is one of the library's tabs, so the first Back has landed on the library.
            compose.onNodeWithText("Albums").assertExists()
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed(); assertTrue(activity.isFinishing) }
        }
    }

    @Test
    fun openedAudioFileIsImportedPlayedAndShownOnNowPlaying() {
        val song = Host.mp3(File(Host.app.cacheDir, "in"), "ouvert.mp3", title = "Ouvert", artist = "Quelqu'un")
        ActivityScenario.launch<MainActivity>(Host.startIntent(song)).use {
            val player = PlayerController.getInstance(Host.app)
            val end = System.currentTimeMillis() + 20_000
            // Loops until both texts are present and the playback position is past zero, moving
            // the compose clock and the host by 50 ms each turn, with a 20 s wall-clock cap.
            while ((listOf("Lecture en cours", "Ouvert").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() } || player.uiState.value.positionMs == 0L) && System.currentTimeMillis() < end) {
                compose.mainClock.advanceTimeBy(50)
                Host.advance(50)
            }
            compose.onNodeWithText("Ouvert").assertExists()
            assertTrue(player.uiState.value.positionMs > 0)
        }
    }
}
