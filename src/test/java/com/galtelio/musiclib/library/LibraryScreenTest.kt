/*
 * Checks the library screen end to end through helpers inherited from LibraryAppTest. Each test
 * imports files into the library and drives the UI by text and content description. It then checks
 * the result in the repository, in the play queue or in the MP3 tags written to disk. Every test
 * waits for a title to be shown before it acts on that row. playlistTitles and sortBy are steps
 * shared by several tests.
 */
package com.galtelio.musiclib.library

import android.webkit.MimeTypeMap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.host.Host
import com.mpatric.mp3agic.Mp3File
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LibraryScreenTest : LibraryAppTest() {

    /**
     * Reads only the first emission of both flows. single throws unless exactly one playlist has
     * that name, so callers wrap this in runCatching while the playlist may not exist yet.
     */
    private fun playlistTitles(name: String): List<String> = runBlocking {
        val playlist = repo.observeAllPlaylists().first().single { it.name == name }
        repo.observePlaylistWithTracks(playlist.id).first().map { it.title }
    }

    /**
     * Opens the sort menu, matched by a substring of its content description, and then picks the
     * option with this label.
     */
    private fun sortBy(label: String) {
        tap(compose.onNodeWithContentDescription("Trier", substring = true))
        click(label)
    }

    @Test
    fun pickerImportCountsImportedSkippedAndFailed() {
        val (a, b) = threeSongs()
        val sameFile = a.copyTo(File(inDir, "copie/a.mp3"))
        val text = File(inDir, "notes.txt").apply { writeText("pas de la musique") }
        // Four inputs give these counts: a and b are imported, the copy of a in a subfolder is
        // skipped, and the text file is counted as a failure.
        assertEquals("Importé : 2 · Ignoré : 1 · Échecs : 1", importFiles(a, b, sameFile, text))
        waitText("Aube")
        assertEquals(listOf("Aube", "Brume"), tracks().map { it.title }.sorted())
    }

    @Test
    fun searchFiltersAndSortMenuOrdersSongs() {
        importFiles(*threeSongs())
        // Waits until all three rows are on screen, because shownOrder may return fewer titles
        // before that.
        until("songs") { shownOrder("Aube", "Brume", "Cendre").size == 3 }
        assertEquals(listOf("Aube", "Brume", "Cendre"), shownOrder("Aube", "Brume", "Cendre"))
        // The first pick of Titre gives Z→A here, while the default list is A→Z.
        sortBy("Titre")
        assertEquals(listOf("Cendre", "Brume", "Aube"), shownOrder("Aube", "Brume", "Cendre"))
        sortBy("Année")
        assertEquals(listOf("Brume", "Aube", "Cendre"), shownOrder("Aube", "Brume", "Cendre"))
        // Picking Année a second time reverses its order: Brume, Aube, Cendre becomes Cendre,
        // Aube, Brume.
        sortBy("Année")
        assertEquals(listOf("Cendre", "Aube", "Brume"), shownOrder("Aube", "Brume", "Cendre"))
        // The search "zed" keeps Aube and Cendre and hides Brume, so the filter matches more than
        // titles. The year order stays in force.
        compose.onNode(hasSetTextAction()).performTextInput("zed")
        until("search") { !shown("Brume") }
        assertEquals(listOf("Cendre", "Aube"), shownOrder("Aube", "Brume", "Cendre"))
        // This second pick of Titre gives Aube before Cendre, which is the opposite of the first
        // pick.
        sortBy("Titre")
        assertEquals(listOf("Aube", "Cendre"), shownOrder("Aube", "Brume", "Cendre"))
    }

    @Test
    fun albumArtistAndGenreDetailsPlayAll() {
        // Names with a space, '?', '/', '+', an accent and '%' go through the route unchanged.
        importFiles(
            Host.mp3(inDir, "a.mp3", "Aube", "Pourquoi ?", "Nuit Blanche", "Pop/Funk"),
            Host.mp3(inDir, "b.mp3", "Brume", "Yan", "Nuit Blanche", "Pop/Funk"),
            Host.mp3(inDir, "c.mp3", "Cendre", "Pourquoi ?", "Rock+Pop Électro 100%", "Rock"),
        )
        // Each case opens a tab, enters the detail for that name and plays all. It then checks
        // that the queue holds that group's tracks in order, and goes back before the next case.
        for ((tab, name, queue) in listOf(
            Triple("Artistes", "Pourquoi ?", listOf("Aube", "Cendre")),
            Triple("Albums", "Nuit Blanche", listOf("Aube", "Brume")),
            Triple("Albums", "Rock+Pop Électro 100%", listOf("Cendre")),
            Triple("Genres", "Pop/Funk", listOf("Aube", "Brume")),
        )) {
            click(tab)
            waitText(name)
            click(name)
            waitText("Play All")
            click("Play All")
            waitQueue(*queue.toTypedArray())
            back()
        }
    }

    @Test
    fun rowActionsPlayFavoriteQueuePlaylistEditVersionsDelete() {
        importFiles(*threeSongs())
        waitText("Cendre")
        // Tapping a row queues the whole list with the tapped song as current, so the queue is all
        // three songs.
        click("Brume")
        waitQueue("Aube", "Brume", "Cendre")
        rowButton("Aube", "Ajouter aux favoris")
        until("favourite") { track("Aube").isFavorite }
        // Lire ensuite puts Cendre right after the current Brume, and Ajouter à la file appends
        // Aube at the end. The result is Aube, Brume, Cendre, Cendre, Aube.
        rowMenu("Cendre", "Lire ensuite")
        rowMenu("Aube", "Ajouter à la file")
        waitQueue("Aube", "Brume", "Cendre", "Cendre", "Aube")

        rowMenu("Aube", "Ajouter à une playlist")
        field("Nouvelle playlist").performTextInput("Mix")
        click("Créer la playlist")
        waitText("Mix")
        click("Mix")
        // Membership is checked in the repository, not on screen.
        until("playlist") { runCatching { playlistTitles("Mix") }.getOrNull() == listOf("Aube") }

        rowMenu("Aube", "Modifier")
        waitText("Modifier les informations")
        back()
        rowMenu("Aube", "Versions")
        waitText("Versions du morceau")
        click("Fermer")

        // Read before deletion so the file path is still known when the test checks that the file
        // is gone.
        val cendre = track("Cendre")
        rowMenu("Cendre", "Supprimer")
        until("delete") { tracks().none { it.title == "Cendre" } && !File(cendre.filePath).exists() }
    }

    @Test
    fun longPressSelectionAddsToPlaylistAndBatchEditsOnlyFilledFieldsOfMp3s() {
        // Registers the ogg MIME type in Robolectric's MimeTypeMap so a 64-byte file with no tags
        // is imported as audio. It is listed under its file name "x".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ogg", "audio/ogg")
        val ogg = File(inDir.apply { mkdirs() }, "x.ogg").apply { writeBytes(ByteArray(64)) }
        importFiles(*threeSongs(), ogg)
        waitText("x")
        // A long press on Aube enters selection mode. The 400 ms advance lets the gesture finish,
        // and plain taps then add Brume and x, giving three selected.
        fun select() {
            compose.onNodeWithText("Aube").performTouchInput { longClick() }
            compose.mainClock.advanceTimeBy(400)
            click("Brume")
            click("x")
            waitText("3 sélectionné(s)")
        }
        select()
        click("Playlist")
        field("Nouvelle playlist").performTextInput("Lot")
        click("Créer la playlist")
        waitText("Lot")
        click("Lot")
        until("batch playlist") { runCatching { playlistTitles("Lot").sorted() }.getOrNull() == listOf("Aube", "Brume", "x") }
        // Adding the selection to a playlist also ends selection mode.
        assertFalse(shown("3 sélectionné(s)"))

        select()
        click("Éditer")
        // Only Artiste and Année are filled. Album and genre keep their values, the non-MP3 x
        // keeps "Artiste inconnu", and the unselected Cendre keeps "Zed". The new values reach the
        // ID3v2 tag of the MP3 file.
        field("Artiste").performTextInput("Duo")
        field("Année").performTextInput("2024")
        click("OK")
        until("batch edit") { track("Aube").artist == "Duo" && track("Brume").artist == "Duo" }
        with(track("Aube")) { assertEquals(listOf("Nuit", "Rock", 2024), listOf(album, genre, year)) }
        with(track("Brume")) { assertEquals(listOf("Nuit", "Rock", 2024), listOf(album, genre, year)) }
        assertEquals("Artiste inconnu", track("x").artist)
        val tag = Mp3File(track("Aube").filePath).id3v2Tag
        assertEquals(listOf("Duo", "Nuit", "2024", "Aube"), listOf(tag.artist, tag.album, tag.year, tag.title))
        assertTrue(track("Cendre").artist == "Zed")
    }
}
