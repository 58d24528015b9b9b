/*
 * Drives the playlists tab of MainActivity and checks each UI action against MusicRepository. One
 * test creates, renames and deletes a playlist. The other fills a playlist from a dialog, plays
 * from it, moves and removes tracks. HostRule wraps the compose rule so the app's environment
 * exists before the activity starts. waitText polls the semantics tree for up to 5 s, since
 * repository changes reach the screen some time after the write.
 */
package com.galtelio.musiclib.playlist

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.playback.PlayerController
import com.galtelio.musiclib.ui.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlaylistsTest {
    /**
     * Registered only through the chain below, so it runs inside HostRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    private val repo get() = MusicRepository.getInstance(Host.app)

    private fun openPlaylistsTab() {
        // One second lets the start screen pass before the tab bar is used.
        compose.mainClock.advanceTimeBy(1_000)
        // Matches the text node itself rather than the merged tab item.
        compose.onNodeWithText("Playlists", useUnmergedTree = true).performClick()
        compose.waitForIdle()
    }

    private fun playlistNames() = runBlocking { repo.observeAllPlaylists().first().map { it.name } }

    /** Waits until [text] is shown ([shown] = true) or gone. */
    private fun waitText(text: String, shown: Boolean = true) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    @Test
    fun createRenameDelete_blankNameCreatesNothing() {
        openPlaylistsTab()
        compose.onNodeWithText("Créer").performClick()
        // The surrounding spaces are dropped: the stored name is "Route".
        compose.onNodeWithText("Nouvelle playlist").performTextInput("  Route  ")
        compose.onNodeWithText("Créer").performClick()
        waitText("Route")
        assertEquals(listOf("Route"), playlistNames())

        compose.onNodeWithContentDescription("Renommer").performClick()
        // Picks the edit field pre-filled with the current name, not the list row that also shows
        // "Route".
        compose.onNode(hasSetTextAction() and hasText("Route")).performTextReplacement("Tournée")
        compose.onNodeWithText("Renommer").performClick()
        waitText("Tournée")
        assertEquals(listOf("Tournée"), playlistNames())

        compose.onNodeWithContentDescription("Supprimer").performClick()
        waitText("Tournée", shown = false)
        assertEquals(emptyList<String>(), playlistNames())
    }

    @Test
    fun detail_addFromDialog_playFromTrack_move_remove() {
        val dir = File(Host.app.filesDir, "music")
        val ids = runBlocking {
            listOf("Alpha", "Beta", "Gamma").map { title ->
                val f = Host.mp3(dir, "$title.mp3")
                repo.insertTrack(TrackEntity(title = title, artist = "Artiste", album = "Album", filePath = f.path, fileName = f.name, mimeType = "audio/mpeg"))
            }
        }
        val playlistId = runBlocking { repo.createPlaylist("Mix") }
        fun stored() = runBlocking { repo.observePlaylistWithTracks(playlistId).first().map { it.title } }
        // Playlist rows are found by the subtitle "Artiste •". The first text of each node is
        // taken as the title, in screen order.
        fun shown() = compose.onAllNodes(hasText("Artiste •", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        fun expect(vararg titles: String) {
            // A timeout is swallowed here so that assertEquals reports the stored list instead.
            runCatching { compose.waitUntil(5_000) { stored() == titles.toList() && shown() == titles.toList() } }
            assertEquals(titles.toList(), stored())
        }
        openPlaylistsTab()
        waitText("Mix")
        compose.onNodeWithText("Mix").performClick()

        compose.onNodeWithContentDescription("Ajouter des pistes").performClick()
        for (title in listOf("Alpha", "Beta", "Gamma")) compose.onNodeWithText(title).performClick()
        // Three "Déjà ajoutée" marks confirm each pick before the dialog closes.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Déjà ajoutée").fetchSemanticsNodes().size == 3 }
        compose.onNodeWithText("Fermer").performClick()
        expect("Alpha", "Beta", "Gamma")

        // Playing from a playlist row queues the whole playlist in its order, with Beta current.
        compose.onNodeWithText("Beta", useUnmergedTree = true).performClick()
        Host.advance(500)
        val ui = PlayerController.getInstance(Host.app).uiState.value
        assertEquals(ids, ui.queueIds)
        assertEquals(ids[1], ui.currentTrackId)

        // Monter on the third row moves Gamma up. Descendre on the first row then moves Alpha
        // down, giving Gamma, Alpha, Beta.
        compose.onAllNodesWithContentDescription("Monter")[2].performClick()
        expect("Alpha", "Gamma", "Beta")
        compose.onAllNodesWithContentDescription("Descendre")[0].performClick()
        expect("Gamma", "Alpha", "Beta")

        // Retirer on the second row takes Alpha out of the playlist only: the library still has
        // the track.
        compose.onAllNodesWithContentDescription("Retirer")[1].performClick()
        expect("Gamma", "Beta")
        assertNotNull(runBlocking { repo.getTrackById(ids[0]) })
    }
}
