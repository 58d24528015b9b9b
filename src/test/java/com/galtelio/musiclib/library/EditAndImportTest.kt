/*
 * UI tests built on LibraryAppTest that drive MainActivity through Compose. They cover metadata
 * editing, importing from the device library, and auto-tagging from a file name. Each test checks
 * both the database rows, through tracks(), and the ID3 tags written into the stored MP3.
 */
package com.galtelio.musiclib.library

import android.Manifest
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.host.Host
import com.mpatric.mp3agic.Mp3File
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class EditAndImportTest : LibraryAppTest() {

    @Test
    fun editMetadataWritesTagsCoverAndNotesAndNonMp3IsReadOnly() {
        // The ogg mapping gives the imported file an audio/ogg type, so it is handled as non-MP3.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ogg", "audio/ogg")
        val ogg = File(inDir.apply { mkdirs() }, "x.ogg").apply { writeBytes(ByteArray(64)) }
        val oldCover = byteArrayOf(1, 2, 3)
        val newCover = File(inDir, "new.png").apply { writeBytes(byteArrayOf(9, 8, 7, 6)) }
        // The positional arguments set title Aube, artist Zed and album Nuit.
        importFiles(Host.mp3(inDir, "a.mp3", "Aube", "Zed", "Nuit", cover = oldCover), ogg)
        val before = track("Aube")

        rowMenu("Aube", "Modifier")
        // Typing waits until the Titre field holds the loaded title, so input does not land in an
        // empty form.
        until("form") { runCatching { field("Titre").fetchSemanticsNode().config.toString().contains("Aube") }.getOrDefault(false) }
        // The notes field is the eighth text field in the form, so reordering the form's fields
        // breaks this index.
        compose.onAllNodes(hasSetTextAction())[7].performScrollTo().performTextInput("Accords : Am F C G")
        tap(compose.onNodeWithText("Enregistrer les notes").performScrollTo())
        // Notes are saved through their own button, before the main save.
        until("notes") { track("Aube").notes == "Accords : Am F C G" }

        // The title is cleared so the test can check that an empty title is stored as "" in both
        // the row and the tag.
        field("Titre").performScrollTo().performTextClearance()
        field("Album").performTextReplacement("Jour")
        tap(compose.onNodeWithText("Changer la pochette").performScrollTo())
        Host.answerPicker(compose.activity, Uri.fromFile(newCover))
        waitText("Nouvelle pochette sélectionnée")
        tap(compose.onNodeWithText("Enregistrer").performScrollTo())
        until("saved") { tracks().single { it.id == before.id }.album == "Jour" }

        val after = tracks().single { it.id == before.id }
        assertEquals(listOf("", "Zed", "Jour", "Accords : Am F C G"), listOf(after.title, after.artist, after.album, after.notes))
        assertArrayEquals(newCover.readBytes(), File(after.coverPath!!).readBytes())
        // Replacing the cover deletes the old cover file.
        assertFalse(File(before.coverPath!!).exists())
        val tag = Mp3File(after.filePath).id3v2Tag
        // orEmpty treats a missing tag title the same as an empty one.
        assertEquals(listOf("", "Zed", "Jour"), listOf(tag.title.orEmpty(), tag.artist, tag.album))
        assertArrayEquals(newCover.readBytes(), tag.albumImage)

        waitText("x")
        rowMenu("x", "Modifier")
        // The ogg track, titled "x" from its file name, opens a form with the MP3-only notice and
        // a disabled save button.
        waitText("L'écriture des tags n'est disponible que pour les fichiers MP3", substring = true)
        compose.onNodeWithText("Enregistrer").assertIsNotEnabled()
    }

    @Test
    fun deviceLibraryListsFiltersAndImportsTheSelection() {
        // The device list needs READ_MEDIA_AUDIO.
        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val device = File(Host.app.cacheDir, "device")
        Host.mediaStore(
            Host.mp3(device, "d1.mp3", "Delta", "Dev", "Disque"),
            Host.mp3(device, "d2.mp3", "Echo", "Eve", "Ere"),
        )
        waitText("Titres")
        clickDesc("Importer depuis l'appareil")
        waitText("Delta")
        waitText("Echo")
        // The filter "eve" matches Echo by its artist Eve and hides Delta.
        compose.onNode(hasSetTextAction()).performTextInput("eve")
        compose.mainClock.advanceTimeBy(200)
        until("filter") { !shown("Delta") }
        // Select-all picks only the filtered row, hence "(1)" on the import button.
        click("Tout sélectionner")
        click("Importer la sélection (1)")
        waitText("Importé : 1 · Ignoré : 0 · Échecs : 0")
        assertEquals(listOf("Echo" to "Eve"), tracks().map { it.title to it.artist })
    }

    @Test
    fun autoTagWritesArtistAndTrackNumberParsedFromTheFileName() {
        // An untagged file; auto-tag parses "03 - Artiste - Titre" into track 3, artist "Artiste"
        // and title "Titre".
        importFiles(Host.mp3(inDir, "03 - Artiste - Titre.mp3"))
        clickDesc("Auto-tag")
        waitText("Artiste — Titre")
        click("Appliquer (1)")
        until("auto-tag") { tracks().single().artist == "Artiste" }
        with(tracks().single()) { assertEquals(listOf("Titre", 3), listOf(title, trackNumber)) }
        val tag = Mp3File(tracks().single().filePath).id3v2Tag
        // The ID3 track number is read back as the string "3".
        assertEquals(listOf("Artiste", "3", "Titre"), listOf(tag.artist, tag.track, tag.title))
    }
}
